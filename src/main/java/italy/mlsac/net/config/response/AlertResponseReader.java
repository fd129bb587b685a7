/*
 * Merges one layer's alert-response settings over the lower layer's, field by field. Switches fall
 * back to the lower value, and the buffer step is checked before it is used. The damage-reduction
 * stages and the troll actions come from lists: a present list replaces the lower list as a whole,
 * each element is read through a child layer and is kept or dropped entirely, and the result is
 * sorted by buffer.
 */
package italy.mlsac.net.config.response;

import italy.mlsac.net.config.SettingsLayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * The response to an alert: the buffer step, the damage-reduction stages and the troll actions.
 *
 * <p>Values a layer does not set, or sets invalidly, keep the lower layer's value.
 */
public final class AlertResponseReader {

  /**
   * The entry cap applies to stages and to actions separately, while MAX_BUFFER clamps a large
   * buffer instead of rejecting it.
   */
  private static final int MAX_ENTRIES = 10;
  private static final double MAX_BUFFER = 100000.0;
  private static final int MAX_MESSAGE = 256;

  public AlertResponseSettings read(AlertResponseSettings lower, SettingsLayer layer) {
    final boolean enabled = layer.bool("alert-responses.enabled").orElse(lower.enabled());
    final double step = stepPercentOf(lower.stepPercent(), layer);

    final boolean reductionEnabled = layer.bool("alert-responses.damage-reduction.enabled")
        .orElse(lower.damageCutOn());
    final List<DamageCutStep> stages = readStages(layer).orElse(lower.damageStages());

    final boolean pranksOn = layer.bool("alert-responses.troll.enabled").orElse(lower.pranksOn());
    final List<PrankRule> actions = readTroll(layer).orElse(lower.prankRules());

    return new AlertResponseSettings(enabled, step, reductionEnabled, stages, pranksOn, actions);
  }

  /**
   * The buffer step, accepted only within (0, 1].
   */
  private static double stepPercentOf(double lower, SettingsLayer layer) {
    final OptionalDouble step = layer.number("alert-responses.alerts.buffer-step-percent");
    if (step.isEmpty()) {
      return lower;
    }
    // Written as a negation, this also rejects NaN, which fails both comparisons. For example,
    // 0.33 is accepted, while 0, -0.2 or 1.5 is dropped and the lower step is kept.
    if (!(step.getAsDouble() > 0.0 && step.getAsDouble() <= 1.0)) {
      layer.drop("alert-responses.alerts.buffer-step-percent", "outside (0, 1]");
      return lower;
    }
    return step.getAsDouble();
  }

  /**
   * The stages a layer replaces the list with. Each stage is taken or dropped as a whole.
   */
  private Optional<List<DamageCutStep>> readStages(SettingsLayer layer) {
    final String path = "alert-responses.damage-reduction.stages";
    final Optional<List<?>> list = layer.list(path);
    // Only an absent list keeps the lower stages, because an empty or all-invalid list replaces
    // them with an empty list.
    if (list.isEmpty()) {
      return Optional.empty();
    }

    final List<DamageCutStep> stages = new ArrayList<>();
    int index = 0;
    for (Object raw : list.get()) {
      // The cap counts kept stages, so invalid elements use no slot.
      if (stages.size() >= MAX_ENTRIES) {
        break;
      }
      // The label carries the element's position, such as
      // "alert-responses.damage-reduction.stages[2]", so a drop can be traced to its element.
      final String label = path + "[" + index++ + "]";
      if (raw instanceof Map<?, ?> map) {
        readStage(layer.element(map, label)).ifPresent(stages::add);
      } else {
        layer.drop(label, "not an object");
      }
    }

    // Stages are ordered by buffer, whatever order the layer listed them in.
    stages.sort(Comparator.comparingDouble(DamageCutStep::buffer));
    return Optional.of(stages);
  }

  private static Optional<DamageCutStep> readStage(SettingsLayer stage) {
    final OptionalDouble buffer = stage.number("buffer");
    final OptionalDouble reduction = stage.number("reduction-percent");
    final OptionalDouble duration = stage.number("duration-seconds");

    // The accepted ranges are a buffer above 0, a reduction of 0 to 100 and a duration of 1 to
    // 3600, with both ends inclusive. A single bad or missing field drops the whole stage, so
    // buffer 15, reduction 120 and duration 10 is dropped.
    if (buffer.isEmpty() || buffer.getAsDouble() <= 0.0
        || reduction.isEmpty() || reduction.getAsDouble() < 0.0 || reduction.getAsDouble() > 100.0
        || duration.isEmpty() || duration.getAsDouble() < 1.0 || duration.getAsDouble() > 3600.0) {
      stage.drop("", "invalid damage-reduction stage");
      return Optional.empty();
    }

    // A stage without "enabled" is on.
    final boolean enabled = stage.bool("enabled").orElse(true);
    // A buffer of 250000 becomes 100000, and the duration is truncated toward zero, so 12.9
    // seconds becomes 12.
    return Optional.of(new DamageCutStep(
        Math.min(MAX_BUFFER, buffer.getAsDouble()), reduction.getAsDouble(), (int) duration.getAsDouble(), enabled
    ));
  }

  /**
   * Follows the same rules as readStages: an absent list keeps the lower actions, a present one
   * replaces them, it is capped at 10 kept entries and it is sorted by buffer.
   */
  private Optional<List<PrankRule>> readTroll(SettingsLayer layer) {
    final String path = "alert-responses.troll.actions";
    final Optional<List<?>> list = layer.list(path);
    if (list.isEmpty()) {
      return Optional.empty();
    }

    final List<PrankRule> actions = new ArrayList<>();
    int index = 0;
    for (Object raw : list.get()) {
      if (actions.size() >= MAX_ENTRIES) {
        break;
      }
      final String label = path + "[" + index++ + "]";
      if (raw instanceof Map<?, ?> map) {
        readAction(layer.element(map, label)).ifPresent(actions::add);
      } else {
        layer.drop(label, "not an object");
      }
    }

    // Actions are ordered by buffer, whatever order the layer listed them in.
    actions.sort(Comparator.comparingDouble(PrankRule::buffer));
    return Optional.of(actions);
  }

  private static Optional<PrankRule> readAction(SettingsLayer action) {
    final Optional<TrickKind> kind = action.text("type", 32).flatMap(TrickKind::fromId);
    final OptionalDouble buffer = action.number("buffer");
    // Only the type and a positive buffer are required, and an unknown type id drops the action.
    if (kind.isEmpty() || buffer.isEmpty() || buffer.getAsDouble() <= 0.0) {
      action.drop("", "invalid troll action");
      return Optional.empty();
    }

    final TrickKind type = kind.get();
    // These fallbacks are fixed for every kind, so a launch action without velocities gets 1.4 and
    // 0.45, not TrickKind's 1.2 and 0.6.
    return Optional.of(new PrankRule(
        type,
        Math.min(MAX_BUFFER, buffer.getAsDouble()),
        action.bool("enabled").orElse(true),
        action.intClamped("cooldown-seconds", 0, 3600).orElse(0),
        action.bool("only-sword").orElse(true),
        action.clamped("horizontal-velocity", 0.0, 10.0).orElse(1.4),
        action.clamped("vertical-velocity", 0.0, 10.0).orElse(0.45),
        action.text("message", MAX_MESSAGE).orElse("")
    ));
  }
}
