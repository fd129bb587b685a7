package italy.mlsac.net.guard;

import java.util.OptionalInt;

/**
 * What {@link RootPolicy} decided: either the command is cleared, possibly
 * with a known target argument, or it is refused and staff see why.
 */
public sealed interface RootVerdict permits RootVerdict.Cleared, RootVerdict.Refused {

    /** A cleared root with no target argument to check. */
    static RootVerdict untargeted(String rootKey) {
        // An empty index marks a cleared root that names no player.
        return new Cleared(rootKey, OptionalInt.empty());
    }

    /**
     * @param rootKey the root that was cleared, bare and without the slash
     * @param targetArgument the argument index where the target's name is expected
     */
    static RootVerdict targetAt(String rootKey, int targetArgument) {
        // The index follows RootPolicy's numbering: 0 is the word after the root, and 1 is the
        // word after a subcommand.
        return new Cleared(rootKey, OptionalInt.of(targetArgument));
    }

    /**
     * The detail is the text shown to staff with the reason: a label, a root, an owner, or a label
     * and subcommand.
     */
    static RootVerdict refused(GuardReason reason, String detail) {
        return new Refused(new GuardRefusal(reason, detail));
    }

    /**
     * @param rootKey the root that was cleared
     * @param targetArgument the target's argument index, when the root takes a name
     */
    record Cleared(String rootKey, OptionalInt targetArgument) implements RootVerdict {}

    record Refused(GuardRefusal refusal) implements RootVerdict {}
}
