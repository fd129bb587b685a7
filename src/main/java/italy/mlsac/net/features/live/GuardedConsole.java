package italy.mlsac.net.features.live;

import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.guard.ConsoleGate;
import italy.mlsac.net.guard.ConsoleOrder;

/**
 * A {@link ConsoleCommands} that screens every command through a {@link ConsoleGate} before it
 * reaches the real console.
 */
public final class GuardedConsole implements ConsoleCommands {

    private final ConsoleCommands console;
    private final ConsoleGate gate;
    private final CommandOrigin origin;

    public GuardedConsole(ConsoleCommands console, ConsoleGate gate, CommandOrigin origin) {
        this.console = console;
        this.gate = gate;
        this.origin = origin;
    }

    /**
     * The gate decides per command. An empty result means the command is held back and never
     * reaches the wrapped console.
     */
    @Override
    public void dispatch(String command) {
        // Wrapped as untargeted, with this console's fixed origin, and the command the gate hands
        // back is the one dispatched.
        gate.admit(ConsoleOrder.untargeted(command, origin)).ifPresent(console::dispatch);
    }
}
