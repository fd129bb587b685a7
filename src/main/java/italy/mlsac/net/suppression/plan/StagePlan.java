package italy.mlsac.net.suppression.plan;

import java.util.List;

/**
 * One stage's actions.
 *
 * <p>{@code inGame} feeds the effect system and {@code commands} go to the command runner.
 * The two are distinguished by type, not by convention.
 */
public record StagePlan(List<InGameAction> inGame, List<CommandAction> commands) {

    public StagePlan {
        inGame = List.copyOf(inGame);
        commands = List.copyOf(commands);
    }

    /** How long this stage's in-game effects run: its longest. */
    public long lastsMillis() {
        // The longest action wins, not the sum: 30s and 90s give 90000.
        DurationProbe probe = new DurationProbe();
        inGame.forEach(action -> action.offerTo(probe));
        return probe.longest;
    }

    /** Reads durations off timed actions. Tricks contribute nothing. */
    private static final class DurationProbe implements InGameActionSink {
        /**
         * Starts at 0, so a stage of only tricks, or an empty one, lasts 0 ms.
         */
        private long longest;

        @Override
        public void timed(TimedAction action) {
            longest = Math.max(longest, action.lastsMillis());
        }

        @Override
        public void trick(TrickAction action) {
            // Tricks have no duration.
        }
    }
}
