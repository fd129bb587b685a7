package italy.mlsac.net.alerting;

import italy.mlsac.net.scoring.SuspectSnapshot;
import italy.mlsac.net.scoring.Trend;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Map;

/**
 * Renders the configurable hotbar line ({@code actionbar-format}) for one
 * suspect snapshot. Templates carry {@code {PLACEHOLDER}} tokens; the
 * assembled line goes through {@link MessageBook#colorize} once. {@code {AVG}}
 * is the snapshot's overall average; the per-model {@code {AVG-X}} covers
 * fast/mini, pro and ultra. An unscored suspect gets the
 * {@code monitor-no-data} idle text instead.
 */
public final class ActionBarText {

    private final MessageBook messages;

    public ActionBarText(MessageBook messages) {
        this.messages = messages;
    }

    /**
     * Only a RISING trend shows STATUS_UP; every other trend shows STATUS_DOWN. {PROBABILITY} and
     * {MODEL} both carry the latest score, but only {PROBABILITY} gets a percent sign.
     */
    public String build(SuspectSnapshot suspect, int offenceLevel) {
        String status = messages.rawText(suspect.trend() == Trend.RISING ? "STATUS_UP" : "STATUS_DOWN");
        TemplateValues values = TemplateValues.of("{PLAYER}", suspect.name())
                .and("{PROBABILITY}", DisplayNumbers.percent(suspect.latestScore()) + "%")
                .and("{BUFFER}", DisplayNumbers.bufferInServerLocale(suspect.buffer()))
                .and("{VL}", offenceLevel)
                .and("{MODEL}", DisplayNumbers.percent(suspect.latestScore()))
                .and("{AVG}", DisplayNumbers.percent(suspect.average()))
                // The fast slot falls back to the mini model when no fast value is present.
                .aliases(DisplayNumbers.percent(fastOrMini(suspect.lastByModel())), "{LAST-FAST}", "{FAST}")
                .and("{LAST-PRO}", DisplayNumbers.percent(last(suspect.lastByModel(), "pro")))
                .and("{LAST-ULTRA}", DisplayNumbers.percent(last(suspect.lastByModel(), "ultra")))
                .and("{AVG-FAST}", DisplayNumbers.percent(averageFastOrMini(suspect.historyByModel())))
                .and("{AVG-PRO}", DisplayNumbers.percent(average(suspect.historyByModel(), "pro")))
                .and("{AVG-ULTRA}", DisplayNumbers.percent(average(suspect.historyByModel(), "ultra")))
                .and("{STATUS}", status);
        // Colorizing runs once over the fully substituted line, so colour codes inside substituted
        // values are translated too.
        return messages.colorize(values.apply(messages.rawText("actionbar-format")));
    }

    /** The idle line for a player with no scored suspect yet. */
    public String unscored(String targetName) {
        return messages.text("monitor-no-data", TemplateValues.of("{PLAYER}", targetName));
    }

    /**
     * The latest value of the first model whose name contains {@code marker};
     * 0 when none matches.
     */
    private static double last(Map<String, Double> lastByModel, String marker) {
        // Keys are matched by substring, so with several matching models the one returned depends
        // on the map's iteration order.
        return lastByModel.entrySet().stream().filter(e -> e.getKey().contains(marker))
                .map(Map.Entry::getValue).findFirst().orElse(0.0);
    }

    private static double fastOrMini(Map<String, Double> lastByModel) {
        double fast = last(lastByModel, "fast");
        // A fast value of exactly 0 counts as absent, so a real zero score also falls through to
        // mini. With neither present the result is 0.
        return fast != 0 ? fast : last(lastByModel, "mini");
    }

    /** The mean of fast, or of mini when fast reads 0. */
    private static double averageFastOrMini(Map<String, List<Double>> history) {
        double fast = average(history, "fast");
        return fast != 0 ? fast : average(history, "mini");
    }

    /**
     * The mean of the first history whose model name contains marker, or 0.0 when no name matches.
     */
    private static double average(Map<String, List<Double>> history, String marker) {
        return history.entrySet().stream().filter(e -> e.getKey().contains(marker))
                .map(e -> SuspectSnapshot.mean(e.getValue())).findFirst().orElse(0.0);
    }
}
