/*
 * Handles two reports. A refused console command is logged and, when its reason alerts staff, also
 * sent to staff; a burst is always logged and sent, with no repeat gating. A refusal builds one
 * key from the reason id, origin kind and command root, and checks it against the console and
 * staff gates separately. When the mode dispatches refused commands, the wording says the command
 * would be blocked instead of was blocked.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.config.guard.GuardMode;
import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.guard.ConsoleOrder;
import italy.mlsac.net.guard.DisplayText;
import italy.mlsac.net.guard.GuardRefusal;
import italy.mlsac.net.guard.GuardReport;
import italy.mlsac.net.guard.RepeatGate;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.MessageDefaults;
import italy.mlsac.net.text.TemplateValues;

import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Turns a {@link GuardReport} into console lines and staff-facing alerts.
 * Repeats of one command collapse in a {@link RepeatGate}.
 * Wording travels as keys and is resolved in the configured message
 * language at emit time.
 */
public final class GuardAlarms implements GuardReport {

  private static final String TAG = "[CommandGuard] ";

  private final MessageBook messages;
  private final MessageDefaults texts;
  private final Consumer<String> staff;
  private final Logbook log;
  private final LongSupplier clock;
  /**
   * Two gates keep console and staff throttling independent, so a key held back in one can still
   * pass the other.
   */
  private final RepeatGate consoleRepeats = new RepeatGate();
  private final RepeatGate staffRepeats = new RepeatGate();

  public GuardAlarms(MessageBook messages, MessageDefaults texts,
                     Consumer<String> staff, Logbook log, LongSupplier clock) {
    this.messages = messages;
    this.texts = texts;
    this.staff = staff;
    this.log = log;
    this.clock = clock;
  }

  @Override
  public void refused(ConsoleOrder order, GuardRefusal refusal, GuardMode mode) {
    // One timestamp feeds both gates, so they judge the same instant.
    long now = clock.getAsLong();
    String key = refusal.reason().id() + "|" + order.origin().kind().id()
        + "|" + rootOf(order.command());

    // Empty means this repeat is held back and nothing is logged; a present count is appended by
    // repeated, so 3 adds " (+3 similar in the last 5 min)".
    OptionalInt held = consoleRepeats.admit(key, now);
    if (held.isPresent()) {
      log.warn(TAG + (mode.dispatchesRefused() ? "Would block (mode warn, ran anyway) " : "Blocked ")
          + "console command from " + order.origin().english()
          + ": " + DisplayText.command(order.command())
          + " - " + refusal.english() + repeated(held.getAsInt()));
    }

    // The && means the staff gate is consulted only for reasons that alert staff, so other
    // refusals never enter its state.
    if (refusal.reason().alertsStaff() && staffRepeats.admit(key, now).isPresent()) {
      staff.accept(line(mode.dispatchesRefused() ? "command-guard-warned" : "command-guard-blocked",
          TemplateValues.of("{ORIGIN}", origin(order.origin()))
              .and("{REASON}", reason(refusal))
              .and("{COMMAND}", DisplayText.command(order.command()))));
    }
  }

  @Override
  public void burst(String rootKey, int players, int pauseMinutes, GuardMode mode) {
    String root = DisplayText.shortened(rootKey);
    log.warn(TAG + players + " different players got '" + root + "' within a minute - "
        + (mode.dispatchesRefused() ? "would pause site commands (mode warn)"
        : "site commands paused for " + pauseMinutes + " min"));
    // Burst alerts bypass both repeat gates.
    staff.accept(line(mode.dispatchesRefused() ? "command-guard-paused-warn" : "command-guard-paused",
        TemplateValues.of("{COUNT}", players)
            .and("{MINUTES}", pauseMinutes)
            .and("{ROOT}", root)));
  }

  private String line(String key, TemplateValues values) {
    // Placeholders are filled before colorizing, and the prefix is colorized on its own.
    return messages.colorize(messages.rawPrefix()) + messages.colorize(values.apply(text(key)));
  }

  private String text(String key) {
    // A key with no text in the current language falls back to the key itself, so a missing entry
    // shows the raw key instead of failing.
    return texts.text(key, messages.messageLanguage()).orElse(key);
  }

  private String origin(CommandOrigin origin) {
    // The origin template's {VL} is filled with the origin's level.
    return text(GuardMessages.originKey(origin.kind()))
        .replace("{VL}", String.valueOf(origin.level()));
  }

  private String reason(GuardRefusal refusal) {
    return text(GuardMessages.reasonKey(refusal.reason()))
        .replace("{DETAIL}", DisplayText.shortened(refusal.detail()));
  }

  private static String rootOf(String command) {
    String trimmed = command.trim();
    // For example, "  say hi there " trims to "say hi there", the first space is at index 3, and
    // the root is "say"; a command with no space is used whole.
    int space = trimmed.indexOf(' ');
    // Only the command root goes into the repeat key, so variants with
    // different arguments share one entry.
    return DisplayText.shortened(space >= 0 ? trimmed.substring(0, space) : trimmed);
  }

  private static String repeated(int held) {
    // Zero held repeats adds nothing to the line.
    return held > 0 ? " (+" + held + " similar in the last 5 min)" : "";
  }
}
