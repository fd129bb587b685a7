package italy.mlsac.net.config.response;

import java.util.List;
import java.util.Optional;

/**
 * The response to an alert: the buffer step, the damage-reduction stages and the troll actions.
 */
public record AlertResponseSettings(
    boolean enabled,
    double stepPercent,
    boolean damageCutOn,
    List<DamageCutStep> damageStages,
    boolean pranksOn,
    List<PrankRule> prankRules
) {

  /**
   * The default buffer step.
   */
  public static final double DEFAULT_STEP_PERCENT = 0.33D;

  public AlertResponseSettings {
    // The copies make both lists unmodifiable and detached from the caller's lists. A null element
    // throws.
    damageStages = List.copyOf(damageStages);
    prankRules = List.copyOf(prankRules);
  }

  public static AlertResponseSettings pluginDefaults() {
    // Damage reduction starts on with stages at buffers 10, 20 and 30. Tricks start off, though
    // their rules are already filled in.
    return new AlertResponseSettings(
        true,
        DEFAULT_STEP_PERCENT,
        true,
        List.of(
            new DamageCutStep(10D, 5D, 8, true),
            new DamageCutStep(20D, 35D, 12, true),
            new DamageCutStep(30D, 70D, 16, true)
        ),
        false,
        List.of(
            new PrankRule(TrickKind.SHUFFLE_INVENTORY, 20D, true, 20, true, 1.4D, 0.45D,
                DefaultTrickTexts.SHUFFLE),
            new PrankRule(TrickKind.DROP_WEAPON, 35D, true, 20, true, 1.9D, 0.55D,
                DefaultTrickTexts.DROP),
            new PrankRule(TrickKind.LAUNCH, 45D, true, 15, false, 1.2D, 0.6D,
                DefaultTrickTexts.LAUNCH)
        )
    );
  }

  /**
   * The first rule for the given trick, or empty when there is none.
   */
  public Optional<PrankRule> trickParameters(TrickKind kind) {
    // When a kind is listed twice, only the first rule is used. After the reader's sort by buffer,
    // that is the rule with the lowest buffer.
    return prankRules.stream().filter(action -> action.kind() == kind).findFirst();
  }
}
