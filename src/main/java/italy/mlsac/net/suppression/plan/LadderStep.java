package italy.mlsac.net.suppression.plan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What one flag count triggers.
 */
public record LadderStep(int flag, List<PlannedAction> actions) {

    public LadderStep {
        actions = List.copyOf(actions);
    }

    /**
     * The step's actions grouped by their stage, in stage order. Grouping is what turns the
     * authored list into a schedule.
     */
    public List<StagePlan> stages() {
        // TreeMap orders stages ascending whatever the authoring order. Within a stage, actions
        // keep list order.
        Map<Integer, StageBuilder> byStage = new TreeMap<>();
        for (PlannedAction action : actions) {
            // Each action picks its own column through placeInto, so no type switch is needed
            // here.
            action.placeInto(byStage.computeIfAbsent(action.stage(), stage -> new StageBuilder()));
        }
        List<StagePlan> stages = new ArrayList<>();
        byStage.values().forEach(builder -> stages.add(builder.build()));
        // A step with no actions yields an empty list.
        return List.copyOf(stages);
    }
}
