package italy.mlsac.net.command;

import java.util.List;

/**
 * One command verb, decoupled from any platform.
 *
 * <p>A verb receives a {@link CommandActor} and its argument list and reports back to the
 * caller through that actor. Nothing in this contract names a platform type.
 */
public interface Subcommand {

    /**
     * The name decides which grants and player-only rule the router applies. Registering another
     * verb with the same name replaces this one.
     */
    SubcommandName name();

    /**
     * Runs the verb.
     *
     * <p>The router has already checked the caller against the verb's gates, so an
     * implementation needs no permission test of its own.
     */
    void execute(CommandActor actor, List<String> args);

    /**
     * Suggestions for the argument list after this verb's name.
     *
     * <p>Empty by default.
     */
    default List<String> complete(CommandActor actor, List<String> args) {
        // A verb that offers no argument suggestions can rely on this default.
        return List.of();
    }
}
