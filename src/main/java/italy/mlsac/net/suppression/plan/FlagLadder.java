package italy.mlsac.net.suppression.plan;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/** The thresholds in order, and what happens past the last one. */
public record FlagLadder(LadderRepeat repeat, List<LadderStep> steps) {

    public FlagLadder {
        // Sorted so the last step is the highest flag. The sort is stable, so a duplicate flag
        // resolves to its first step.
        steps = steps.stream()
                .sorted(Comparator.comparingInt(LadderStep::flag))
                .collect(Collectors.toUnmodifiableList());
    }

    /** The step a flag count calls for, or empty when the ladder runs out and repeat is off. */
    public Optional<LadderStep> stepFor(int flag) {
        for (LadderStep step : steps) {
            // An exact match wins, even when repeat is on.
            if (step.flag() == flag) {
                return Optional.of(step);
            }
        }
        if (repeat == LadderRepeat.REPEAT_LAST && !steps.isEmpty()) {
            LadderStep highest = steps.get(steps.size() - 1);
            // Only counts above the top repeat it. With steps 1 and 3, flag 2 stays empty.
            return flag > highest.flag() ? Optional.of(highest) : Optional.empty();
        }
        return Optional.empty();
    }
}
