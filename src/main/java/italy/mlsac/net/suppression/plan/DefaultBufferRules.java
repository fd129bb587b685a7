package italy.mlsac.net.suppression.plan;

import java.util.List;

/**
 * The default buffers at 25%, 50% and 75%: each lowers dealt damage and raises taken damage
 * for a while.
 */
public final class DefaultBufferRules {

    private DefaultBufferRules() {
    }

    public static List<BufferRulePlan> rules() {
        // Arguments are percent, dealt cut and its seconds, then taken increase and its seconds.
        // The 75% buffer cuts dealt damage by 65% for 90s.
        return List.of(
                rule(25, 25, 30, 10, 30),
                rule(50, 35, 35, 15, 30),
                rule(75, 65, 90, 75, 90)
        );
    }

    private static BufferRulePlan rule(int percent, int dealt, int dealtSeconds, int taken, int takenSeconds) {
        // Every default is enabled, has no rest period, and puts both actions in stage 0.
        return new BufferRulePlan(percent, true, 0, List.of(
                new DamageDealtAction(0, dealt, dealtSeconds),
                new DamageTakenAction(0, taken, takenSeconds)
        ));
    }
}
