package italy.mlsac.net.suppression.plan;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The buffers, plus whether firing them is enabled at all.
 */
public record BufferRules(BufferFiring firing, List<BufferRulePlan> rules) {

    /**
     * The stream sort is stable, so buffers with equal percents keep the caller's order.
     */
    public BufferRules {
        // Kept sorted by percent, whatever order the caller passed.
        rules = rules.stream()
                .sorted(Comparator.comparingInt(BufferRulePlan::percent))
                .collect(Collectors.toUnmodifiableList());
    }

    /** The default buffers, with the given firing policy. */
    public static BufferRules defaults(BufferFiring firing) {
        return new BufferRules(firing, DefaultBufferRules.rules());
    }

    /** The enabled buffers. */
    public List<BufferRulePlan> tracked() {
        // Recomputed on each call. It ignores firing, so a DISABLED plan still reports its enabled
        // buffers here.
        return rules.stream().filter(BufferRulePlan::enabled).collect(Collectors.toUnmodifiableList());
    }
}
