package italy.mlsac.net.command;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * The restrictions every verb is held to, checked in declaration order.
 */
enum VerbGate {

    /**
     * A player-only verb refuses a non-player caller before anything else is checked.
     */
    CONSOLE_FOR_PLAYER_VERB("players-only") {
        @Override
        boolean closed(SubcommandName verb, CommandActor actor) {
            return verb.playerOnly() && !actor.isPlayer();
        }
    },

    /** Closed unless the caller holds one of the verb's grants. */
    MISSING_NODE("no-permission") {
        @Override
        boolean closed(SubcommandName verb, CommandActor actor) {
            return !verb.permits(actor);
        }
    };

    private final String refusalKey;

    VerbGate(String refusalKey) {
        this.refusalKey = refusalKey;
    }

    /**
     * True means this gate refuses the verb for this caller.
     */
    abstract boolean closed(SubcommandName verb, CommandActor actor);

    /** The message key of the first closed gate, or empty when every gate is open. */
    static Optional<String> refusal(SubcommandName verb, CommandActor actor) {
        // Declaration order decides which refusal wins. findFirst short-circuits, so a console
        // caller lacking permission for a player-only verb gets "players-only", and the permission
        // gate is never evaluated.
        return Stream.of(values())
                .filter(gate -> gate.closed(verb, actor))
                .map(gate -> gate.refusalKey)
                .findFirst();
    }
}
