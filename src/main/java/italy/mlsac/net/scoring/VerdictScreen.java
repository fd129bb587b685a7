package italy.mlsac.net.scoring;

import italy.mlsac.net.detection.choice.ModelRoute;
import italy.mlsac.net.detection.choice.PlayerModelRoutes;
import italy.mlsac.net.logbook.Logbook;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Decides whether a returned verdict may count, and which type it counts as.
 *
 * <p>The player's model routing is checked here too.
 */
public final class VerdictScreen {

  /** The models counted even when configured alert-only. */
  private static final Set<String> ALWAYS_COUNTED = Set.of("fast", "pro");

  private final Supplier<ModelSwitchboard> models;
  private final PlayerModelRoutes routes;
  private final Logbook log;

  public VerdictScreen(Supplier<ModelSwitchboard> models, Logbook log) {
    this(models, PlayerModelRoutes.SERVER_DEFAULT, log);
  }

  public VerdictScreen(
      Supplier<ModelSwitchboard> models, PlayerModelRoutes routes, Logbook log) {
    this.models = models;
    this.routes = routes;
    this.log = log;
  }

  /**
   * Screens one verdict, or {@link Optional#empty()} when it must not count.
   *
   * @param player the player it concerns
   * @param playerNick the player's name, for the log
   * @param verdict the verdict to screen
   * @return the counted verdict, or empty for a disallowed model or out-of-range probability
   */
  public Optional<ScreenedVerdict> screen(UUID player, String playerNick, Verdict verdict) {
    // The accepted range is inclusive, so 0 and 1 both pass.
    double probability = verdict.probability();
    // Written this way so NaN is rejected as well
    if (!(probability >= 0d && probability <= 1d)) {
      log.warn(
          "[Detection] Dropped an answer for "
              + playerNick
              + ": probability "
              + probability
              + " cannot be a probability, the payload is damaged or forged");
      return Optional.empty();
    }
    String model = verdict.model();
    // Integrity findings skip the routing and switchboard checks. They always count, under the
    // fixed name "integrity".
    if (IntegrityVerdict.concerns(model)) {
      return Optional.of(
          new ScreenedVerdict(
              "integrity",
              probability,
              VerdictWeight.COUNTED,
              "Bad packets",
              VerdictOrigin.PACKET_INTEGRITY));
    }
    // The switchboard is fetched on every screen, so a configuration change applies from the next
    // verdict.
    ModelSwitchboard switchboard = models.get();
    if (!routeAllows(routes.routeOf(player), switchboard, model)) {
      return Optional.empty();
    }
    // An alert-only model is downgraded to ALERT_ONLY. The exception is fast and pro, which are
    // matched after trimming and ignoring case.
    VerdictWeight weight =
        switchboard.onlyAlertConfigured(model) && !alwaysCounted(model)
            ? VerdictWeight.ALERT_ONLY
            : VerdictWeight.COUNTED;
    return Optional.of(
        new ScreenedVerdict(model, probability, weight, switchboard.displayName(model)));
  }

  private static boolean routeAllows(
      ModelRoute route, ModelSwitchboard switchboard, String model) {
    // An ULTRA route accepts only the models it answers with, whether or not the switchboard has
    // them enabled.
    if (route == ModelRoute.ULTRA) {
      return route.answersWith(model);
    }
    // An overriding route needs the model both routed and enabled, but it bypasses the
    // exclusive-mode check.
    if (route.overrides()) {
      return route.answersWith(model) && switchboard.enabled(model);
    }
    // In ultra mode only the ultra answer counts; otherwise every enabled model except ultra does.
    return switchboard.enabled(model) && exclusiveModeAllows(switchboard, model);
  }

  private static boolean exclusiveModeAllows(ModelSwitchboard switchboard, String model) {
    boolean ultraAnswer = UltraIntake.ULTRA_MODEL.equals(normalised(model));
    return switchboard.ultraMode() == ultraAnswer;
  }

  private static boolean alwaysCounted(String model) {
    return ALWAYS_COUNTED.contains(normalised(model));
  }

  private static String normalised(String model) {
    // A null model is normalised instead of throwing, so it never matches ultra or the
    // always-counted set.
    return model == null ? "" : model.trim().toLowerCase(Locale.ROOT);
  }
}
