package italy.mlsac.net.guard;

import java.util.Objects;
import java.util.Optional;

/**
 * One command the gate is asked about.
 *
 * @param command what the server would have run
 * @param origin who built it and why
 * @param target the player a player-targeting command is about, when there is one
 */
public record ConsoleOrder(String command, CommandOrigin origin, Optional<PunishedPlayer> target) {

    public ConsoleOrder {
        // A null command becomes empty, which CommandGuard passes through as blank.
        command = command == null ? "" : command;
        Objects.requireNonNull(origin, "origin");
        // The target must be an Optional, never null; untargeted builds the empty case.
        Objects.requireNonNull(target, "target");
    }

    /** A command aimed at a punished player. */
    public static ConsoleOrder against(String command, CommandOrigin origin, PunishedPlayer target) {
        return new ConsoleOrder(command, origin, Optional.of(target));
    }

    /** A command that names no player at all. */
    public static ConsoleOrder untargeted(String command, CommandOrigin origin) {
        return new ConsoleOrder(command, origin, Optional.empty());
    }
}
