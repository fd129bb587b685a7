package italy.mlsac.net.config.suppression;

import java.util.List;

/**
 * Lag suppression verb: degrades the player's connection for
 * {@code seconds} seconds (see {@link LagLevel}).
 *
 * @param level   intensity preset.
 * @param effects enabled effects (subset of {@link LagEffect}).
 * @param seconds duration in the same integer-seconds convention as the
 *                other timed verbs.
 */
public record LagAction(int stage, LagLevel level, List<LagEffect> effects, int seconds)
        implements SuppressionAction, TimedAction {
    public static final String TYPE = "lag";

    /**
     * Made unmodifiable. The parser passes a duplicate-free list in enum declaration order.
     */
    public LagAction {
        effects = List.copyOf(effects);
    }

    @Override
    public String kindKey() {
        return TYPE;
    }
}
