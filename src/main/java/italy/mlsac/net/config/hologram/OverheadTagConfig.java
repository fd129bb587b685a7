package italy.mlsac.net.config.hologram;

import java.util.List;

/**
 * Overhead hologram tags: the on/off kill-switch, the stacked
 * {@link TagFormats tag}, the {@link TagReach reach} of its history, when to
 * draw it ({@code drawWhenBlank}), the score-tinted {@code bands} ramp, and the
 * {@link HologramDisplay look} plus {@link TagPlacement position}.
 *
 * @param enabled     kill-switch: when false no tags render at all
 * @param formats     the stacked tag and its per-surface formats
 * @param reach       how far the stack reaches
 * @param drawWhenBlank whether to draw the tag when a player has no scores yet
 * @param bands       ascending score → shade ramp; non-null
 * @param display     how the tags are drawn
 * @param placement   where they float over the player
 */
public record OverheadTagConfig(boolean enabled,
                                TagFormats formats,
                                TagReach reach,
                                boolean drawWhenBlank,
                                List<AvgColorBand> bands,
                                HologramDisplay display,
                                TagPlacement placement) {

    public OverheadTagConfig {
        // List.copyOf makes the ramp unmodifiable and throws on a null list or null band, so later
        // changes to the caller's list never reach this config.
        bands = List.copyOf(bands);
    }

    /** The stock shade ramp, also the fallback when no configured band survives. */
    public static List<AvgColorBand> stockShades() {
        // Thresholds 0, 60, 90 ascend strictly as readBands requires, and starting at 0 means
        // every average from 0 to 100 lands in some tier.
        return List.of(
                new AvgColorBand(0, "f", false),
                new AvgColorBand(60, "c", false),
                new AvgColorBand(90, "4", true));
    }

    /** Sensible, always-valid tag defaults. */
    public static OverheadTagConfig pluginDefaults() {
        // Tags on and not drawn for players without scores yet; everything else is the stock value
        // of each part.
        return new OverheadTagConfig(true,
                TagFormats.stock(),
                TagReach.stock(),
                false,
                stockShades(),
                HologramDisplay.pluginDefaults(),
                TagPlacement.stock());
    }
}
