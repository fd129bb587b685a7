package italy.mlsac.net.alerting;

import italy.mlsac.net.detection.BadPacketKind;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.Locale;
import java.util.function.DoubleSupplier;

/**
 * Renders every staff-facing alert line from the configured message entries,
 * substituting the {@code {PLACEHOLDER}} tokens through {@link TemplateValues}.
 * {@code <player>}-style aliases are accepted as well. {@link #badPackets}
 * passes its kind-specific check label raw.
 *
 * <p>{@link #stepAlert} and {@link #flagAlert} show the buffer as a fill
 * percentage when a capacity is known; {@link #crossServer} shows the raw
 * buffer in the server's locale.
 */
public final class AlertTexts {

    /** Model label used for flag alerts. */
    public static final String FLAG_MODEL = "Unknown";

    private final MessageBook messages;
    private final DoubleSupplier capacity;

    /** Without a known capacity the raw buffer is shown. */
    public AlertTexts(MessageBook messages) {
        // A capacity of 0 makes fill show the raw buffer text.
        this(messages, () -> 0);
    }

    /**
     * @param capacity the buffer ceiling to divide by; non-positive means the
     *            raw buffer is shown
     */
    public AlertTexts(MessageBook messages, DoubleSupplier capacity) {
        this.messages = messages;
        this.capacity = capacity;
    }

    /** A step alert line from the template's message entry. */
    public String stepAlert(StepAlertTemplate template, String player, double probability,
            double buffer, String model, long stepPercent) {
        // Step alerts always report VL 0. The step percent is inserted as a bare number with no
        // percent sign.
        TemplateValues values = common(player, probability, fill(buffer), 0, model)
                .aliases(stepPercent, "{STEP_PERCENT}", "<step_percent>");
        return messages.prefixed(template.messageKey(), values);
    }

    /** A VL flag line. */
    public String flagAlert(String player, double probability, double buffer, int offenceLevel) {
        // Flag alerts always carry the fixed FLAG_MODEL label, never a real model name.
        return messages.prefixed("alert-format-vl", common(player, probability, fill(buffer),
                offenceLevel, FLAG_MODEL));
    }

    /** The bad packets summary line. */
    public String badPackets(String player, BadPacketKind kind, int count, int windowSeconds) {
        // No probability, buffer or model tokens are filled here. {COUNT} and {WINDOW} have no
        // angle-bracket aliases.
        return messages.prefixed("alert-bad-packets", TemplateValues.none()
                .aliases(player, "{PLAYER}", "<player>")
                // The label is inserted raw from its own message entry.
                .and("{CHECK}", messages.rawText("bad-packets-" + kind.slug()))
                .and("{COUNT}", count)
                .and("{WINDOW}", windowSeconds));
    }

    /** One monitor-broadcast line. */
    public String monitorLine(String model, String player, double probability) {
        // The probability arrives already coloured and truncated to a whole percent by
        // MonitorShade.
        return messages.text("monitor-format", TemplateValues.of("{MODEL}", model)
                .and("{PLAYER}", player)
                .and("{PROBABILITY_COLORED}", MonitorShade.colored(probability)));
    }

    /**
     * The formatted inter-server alert line. A Flare model gets the dedicated
     * crystal format; every other model the regular inter-server format.
     */
    public String crossServer(RemoteServerFlag alert, String modelDisplay) {
        // The Flare branch ignores modelDisplay and shows the literal Flare as both model and
        // kind.
        if (flare(alert.model())) {
            return messages.prefixed("interserver-alert-format-crystal",
                    common(alert.playerNick(), alert.probability(),
                            DisplayNumbers.bufferInServerLocale(alert.buffer()),
                            alert.offenceLevel(), "Flare")
                            .and("{KIND}", "Flare")
                            .and("{ACTION}", alert.action())
                            .aliases(alert.hostLabel(), "{SERVER}", "{SERVER_NAME}", "{SOURCE_SERVER}",
                                    "<server>"));
        }
        return messages.prefixed("interserver-alert-format",
                common(alert.playerNick(), alert.probability(),
                        DisplayNumbers.bufferInServerLocale(alert.buffer()),
                        alert.offenceLevel(), modelDisplay)
                        .and("{ACTION}", alert.action())
                        .aliases(alert.hostLabel(), "{SERVER}", "{SERVER_NAME}", "{SOURCE_SERVER}", "<server>"));
    }

    /** True for {@code flare} or any {@code flare:<flavour>} model id. */
    static boolean flare(String model) {
        // Null counts as no model. Matching trims and ignores case, so " FLARE:x " qualifies while
        // "flares" does not.
        String id = model == null ? "" : model.trim().toLowerCase(Locale.ROOT);
        return id.equals("flare") || id.startsWith("flare:");
    }

    /** The plain text without colour codes. */
    public String strip(String coloredLine) {
        return messages.strip(coloredLine);
    }

    /**
     * The buffer as a rounded percentage of the capacity, clamped to
     * [0, 100]; the raw buffer when the capacity is not positive or the
     * buffer is NaN.
     */
    String fill(double buffer) {
        // Capacity is read on every call, so a changed ceiling applies to the next alert.
        double full = this.capacity.getAsDouble();
        if (full > 0 && !Double.isNaN(buffer)) {
            // Example: buffer 7.5 with capacity 10 gives 75%. Buffer 15 clamps to 100% and a
            // negative buffer to 0%.
            return Math.round(Math.max(0, Math.min(100, buffer / full * 100))) + "%";
        }
        return DisplayNumbers.bufferInServerLocale(buffer);
    }

    /**
     * Every shared token has a {UPPER} and a <lower> spelling bound to the same value. The
     * probability always gets a trailing percent sign.
     */
    private static TemplateValues common(String player, double probability, String buffer,
            int offenceLevel, String model) {
        return TemplateValues.none()
                .aliases(player, "{PLAYER}", "<player>")
                .aliases(DisplayNumbers.percent(probability) + "%", "{PROBABILITY}", "<probability>")
                .aliases(buffer, "{BUFFER}", "<buffer>")
                .aliases(offenceLevel, "{VL}", "<vl>")
                .aliases(model, "{MODEL}", "<model>");
    }
}
