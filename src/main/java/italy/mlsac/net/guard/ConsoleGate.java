package italy.mlsac.net.guard;

import java.util.Optional;

/**
 * Vets a command the site has asked for before the server runs it. One method, so that a unit test
 * needs no server at all to prove a command was refused.
 */
public interface ConsoleGate {

    /** No gate at all: every command passes unchanged. */
    ConsoleGate OPEN = order -> Optional.of(order.command());

    /**
     * @return the command to let through (exactly as written, unless it needed normalising), or
     *     nothing when it must not run
     */
    Optional<String> admit(ConsoleOrder order);
}
