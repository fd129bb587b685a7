package italy.mlsac.net.response;

import java.util.Comparator;
import java.util.List;

/**
 * A point-in-time view of the configuration the legacy responses read:
 * the gating booleans and the lists of damage-reduction stages and troll
 * tricks.
 *
 * <p>Both lists are kept sorted ascending by buffer.</p>
 *
 * @param enabled     the whole response feature
 * @param damageEnabled the whole damage-reduction mechanism
 * @param stages      the reduction stages, ascending by buffer
 * @param pranksOn    the whole troll mechanism
 * @param tricks      the configured troll stanzas, ascending by buffer
 */
public record ResponseRules(
        boolean enabled,
        boolean damageEnabled,
        List<ReductionStage> stages,
        boolean pranksOn,
        List<TrollTrick> tricks) {

    /**
     * Both lists are replaced by sorted, unmodifiable copies, and a null list throws. The sort is
     * stable, so entries with equal buffers keep their given order.
     */
    public ResponseRules {
        stages = stages.stream()
            .sorted(Comparator.comparingDouble(ReductionStage::buffer))
            .toList();
        tricks = tricks.stream()
            .sorted(Comparator.comparingDouble(TrollTrick::buffer))
            .toList();
    }

    /**
     * Plugin defaults: responses on, damage reduction on with 5/35/70
     * percent stages, trolls off.
     */
    public static ResponseRules pluginDefaults() {
        // These stages sit at buffers 10/20/30, unlike the 15/30/45 fallback. Which one applies
        // depends on the caller.
        return new ResponseRules(
            true,
            true,
            List.of(
                new ReductionStage(10.0D, 5.0D, 8, true),
                new ReductionStage(20.0D, 35.0D, 12, true),
                new ReductionStage(30.0D, 70.0D, 16, true)),
            false,
            List.of());
    }

    /**
     * The stages used when the key is absent outright: 15/35/55 percent at
     * 8/12/16 seconds.
     */
    public static List<ReductionStage> fallbackStagesWhenKeyAbsent() {
        // The bars here are 15/30/45. All three stages are enabled.
        return List.of(
            new ReductionStage(15.0D, 15.0D, 8, true),
            new ReductionStage(30.0D, 35.0D, 12, true),
            new ReductionStage(45.0D, 55.0D, 16, true));
    }
}
