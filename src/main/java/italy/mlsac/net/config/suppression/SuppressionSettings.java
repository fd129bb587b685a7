package italy.mlsac.net.config.suppression;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * The values of {@code suppression:}.
 *
 * @param repeatLast   replays the highest configured step for flags above it.
 * @param steps        the ladder, ordered by increasing flag; replaces the
 *                     lower list whole.
 * @param bufferEnabled whether the buffer rules are active.
 * @param bufferRules  the buffer rules, ordered by increasing percent.
 */
public record SuppressionSettings(
        boolean repeatLast,
        List<SuppressionStep> steps,
        boolean bufferEnabled,
        List<BufferRule> bufferRules
) {

    /**
     * The lists are made immutable. The reader supplies them sorted, but stepForFlag does not
     * depend on the order.
     */
    public SuppressionSettings {
        steps = List.copyOf(steps);
        bufferRules = List.copyOf(bufferRules);
    }

    /**
     * The module default: no step, repeat-last off, buffer off, with the
     * default buffer rules.
     */
    public static SuppressionSettings emptyWithDefaultRules() {
        // The default rules are present but inactive until buffer-enabled turns them on.
        return new SuppressionSettings(false, List.of(), false, DefaultBufferRules.rules());
    }

    /**
     * The step to apply at {@code flag}: the step with exactly that flag,
     * or, under {@code repeat-last}, the highest step when {@code flag} is
     * above it; otherwise nothing.
     */
    public Optional<SuppressionStep> stepForFlag(int flag) {
        Optional<SuppressionStep> exact = steps.stream()
                .filter(step -> step.flag() == flag)
                .findFirst();
        // An exact match wins even under repeat-last.
        if (exact.isPresent() || !repeatLast) return exact;
        Optional<SuppressionStep> highest = steps.stream()
                .max(Comparator.comparingInt(SuppressionStep::flag));
        // For example, with steps at flags 3 and 5 and repeat-last on, flag 7 gives step 5, while
        // flags 4 and 2 give nothing.
        return highest.filter(step -> flag > step.flag());
    }
}
