/*
 * Builds the player-facing Flare texts for crystal detections from a MessageBook. Each public
 * method fills a TemplateValues with placeholder values and renders one message key. Alerts, flags
 * and cross-server lines go through messages.prefixed, the monitor line through messages.text, and
 * the action bar through raw text then colorize. The shared helper common fills each value under
 * both a brace and an angle-bracket placeholder. kindName turns a kind into its display name
 * through a per-kind key.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.alerting.MonitorShade;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

/**
 * The Crystal (Flare) message keys and the placeholders each message fills.
 */
public final class CrystalTexts {

   public static final String ALERT = "alert-format-crystal";
   public static final String ALERT_VL = "alert-format-vl-crystal";
   public static final String INTERSERVER = "interserver-alert-format-crystal";
   public static final String ACTION_BAR = "actionbar-format-crystal";
   public static final String MONITOR = "monitor-format-crystal";
   public static final String KIND_PREFIX = "crystal-kind-";

   private final MessageBook messages;

   public CrystalTexts(MessageBook messages) {
      this.messages = messages;
   }

   /** The kind's display name through its message key; a raw kind passes through. */
   public String kindName(String kind) {
      // A null or blank kind shows as "Flare" instead of looking up the bare prefix as a key.
      if (kind == null || kind.isBlank()) {
         return "Flare";
      }
      String key = KIND_PREFIX + kind;
      String name = messages.rawText(key);
      // A null or blank lookup, or text containing a quote followed by the prefix, counts as
      // unresolved and yields the raw kind; for kind "x" with no usable text the result is "x".
      return (name == null || name.isBlank() || name.contains("'" + KIND_PREFIX)) ? kind : name;
   }

   /**
    * The buffer shows as the whole percent with "%" appended, for example 40 becomes "40%". The
    * offence level is fixed at 0, and the step percent is added under two aliases.
    */
   public String alert(String player, String kind, double probability, long bufferPercent, long stepPercent) {
      return messages.prefixed(ALERT,
            common(player, kind, probability, bufferPercent + "%", 0)
                  .aliases(Long.valueOf(stepPercent), "{STEP_PERCENT}", "<step_percent>"));
   }

   public String flag(String player, String kind, double probability, long bufferPercent, int offenceLevel) {
      return messages.prefixed(ALERT_VL,
            common(player, kind, probability, bufferPercent + "%", offenceLevel));
   }

   /**
    * Unlike the alerts, this line is unprefixed, uses brace placeholders only, colors the
    * probability with MonitorShade, and shows the buffer without a "%".
    */
   public String monitor(String player, String kind, double probability, long bufferPercent, int offenceLevel) {
      return messages.text(MONITOR, TemplateValues.of("{MODEL}", "Flare")
            .and("{KIND}", kindName(kind))
            .and("{PLAYER}", player)
            .and("{PROBABILITY_COLORED}", MonitorShade.colored(probability))
            .and("{BUFFER}", Long.valueOf(bufferPercent))
            .and("{VL}", Integer.valueOf(offenceLevel)));
   }

   public String crossServer(String player, double probability, double buffer, int offenceLevel,
         String action, String server) {
      // Passing a null kind makes {KIND} read "Flare". The buffer is formatted in the server
      // locale, and the server name fills four aliases.
      return messages.prefixed(INTERSERVER,
            common(player, null, probability, DisplayNumbers.bufferInServerLocale(buffer), offenceLevel)
                  .and("{ACTION}", action)
                  .aliases(server, "{SERVER}", "{SERVER_NAME}", "{SOURCE_SERVER}", "<server>"));
   }

   /** The compact action-bar line, with the buffer formatted in the server's locale. */
   public String actionBar(String player, String kind, double probability, double buffer,
         int offenceLevel, boolean rising) {
      String status = messages.rawText(rising ? "STATUS_UP" : "STATUS_DOWN");
      TemplateValues values = TemplateValues.of("{PLAYER}", player)
            .and("{MODEL}", "Flare")
            .and("{KIND}", kindName(kind))
            .and("{PROBABILITY}", DisplayNumbers.percent(probability))
            .and("{BUFFER}", DisplayNumbers.bufferInServerLocale(buffer))
            .and("{VL}", offenceLevel)
            .and("{STATUS}", status);
      // The template is filled before colorizing, so inserted values are colorized too, and no
      // prefix is added.
      return messages.colorize(values.apply(messages.rawText(ACTION_BAR)));
   }

   public String strip(String colored) {
      return messages.strip(colored);
   }

   /**
    * The buffer arrives already formatted, so each caller picks its own form. The probability
    * always gets "%" after DisplayNumbers.percent.
    */
   private TemplateValues common(String player, String kind, double probability, String buffer, int offenceLevel) {
      return TemplateValues.none()
            .aliases(player, "{PLAYER}", "<player>")
            .aliases(DisplayNumbers.percent(probability) + "%", "{PROBABILITY}", "<probability>")
            .aliases(buffer, "{BUFFER}", "<buffer>")
            .aliases(offenceLevel, "{VL}", "<vl>")
            .aliases("Flare", "{MODEL}", "<model>")
            .aliases(kind == null ? "Flare" : kindName(kind), "{KIND}", "<kind>");
   }
}
