package italy.mlsac.net.punishment;

import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.scoring.FlagContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The manual maximum punishment: the highest offence-level rung's commands run now, once, through
 * the rung runner without the cooldown. The fixed probability and buffer exist only so the command
 * templates have values.
 */
public final class MaximumPunishment {

    /** The forced probability. */
    static final double FORCED_PROBABILITY = 1.0;
    /** The forced buffer. */
    static final double FORCED_BUFFER = 100.0;

    private final Supplier<PenaltyRules> rules;
    private final RungRunner rungs;

    public MaximumPunishment(final Supplier<PenaltyRules> rules, final RungRunner rungs) {
        this.rules = rules;
        this.rungs = rungs;
    }

    /**
     * Runs the top rung against the target. Returns empty when the ladder has no top rung, else
     * the level of the rung that was selected.
     */
    public Optional<Integer> punish(final UUID player, final String playerNick) {
        final Optional<Map.Entry<Integer, List<String>>> top = this.rules.get().ladder().top();
        // The context's offence level is the top rung's level, so {VL} renders that level.
        // {PROBABILITY} and {BUFFER} resolve from the fixed values.
        top.ifPresent(rung -> this.rungs.runWithoutCooldown(
                new FlagContext(player, playerNick, rung.getKey(), FORCED_PROBABILITY, FORCED_BUFFER),
                rung.getValue(),
                CommandOrigin.punish(rung.getKey())));
        // This returns the selected level, whether or not the run passed its gates.
        return top.map(Map.Entry::getKey);
    }
}
