package italy.mlsac.net.punishment;

import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.FlagPenalties;

import java.util.function.Supplier;

/**
 * The flag-time adapter of the offence ladder: on every counted flag it looks up the rung for the
 * flag's offence level and hands it to the runner. The rules are re-read per flag, so a reload takes
 * effect on the next flag with no rewiring.
 */
public final class LadderPenalties implements FlagPenalties {
    private final Supplier<PenaltyRules> rules;
    private final RungRunner rungs;

    public LadderPenalties(final Supplier<PenaltyRules> rules, final RungRunner rungs) {
        this.rules = rules;
        this.rungs = rungs;
    }

    @Override
    public void onFlag(final FlagContext flag) {
        // The rules are read once per flag. A level below the lowest rung matches nothing, and
        // nothing runs.
        this.rules.get().ladder().rungFor(flag.offenceLevel())
                .ifPresent(rung -> this.rungs.run(flag, rung));
    }
}
