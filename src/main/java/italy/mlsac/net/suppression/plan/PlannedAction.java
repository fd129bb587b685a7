package italy.mlsac.net.suppression.plan;

/**
 * Anything a ladder step runs — in-game effects and commands alike.
 */
public sealed interface PlannedAction permits InGameAction, CommandAction {

    /** The stage this action belongs to. */
    int stage();

    /** Place this action in its own kind's column of its stage. */
    void placeInto(StageBuilder builder);
}
