package italy.mlsac.net.telemetry;

import java.util.Objects;

/**
 * The server environment a telemetry sample describes: the server
 * {@linkplain ServerStack stack} it runs on and the {@linkplain
 * HostMachine host} underneath it.
 */
public record ServerEnvironment(ServerStack stack, HostMachine host) {

    /** The absent environment: nothing known about the stack or the host. */
    public static final ServerEnvironment UNKNOWN =
            new ServerEnvironment(ServerStack.UNKNOWN, HostMachine.UNKNOWN);

    /**
     * Either part may be UNKNOWN but never null, because known() calls both.
     */
    public ServerEnvironment {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(host, "host");
    }

    /** Whether either part carries any usable observation. */
    public boolean known() {
        return stack.known() || host.known();
    }
}
