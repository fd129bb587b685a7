package italy.mlsac.net.suppression.plan;

/** An action the effect system runs. */
public sealed interface InGameAction extends PlannedAction permits TimedAction, TrickAction {

    void offerTo(InGameActionSink sink);

    @Override
    default void placeInto(StageBuilder builder) {
        // Every in-game action goes to the in-game column, never commands.
        builder.inGame(this);
    }
}
