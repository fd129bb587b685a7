/*
 * Builds an OverheadTagConfig by laying one SettingsLayer over a lower config, so each holograms
 * key the layer defines replaces the lower value and every other key keeps it. The nested records
 * for formats, reach, display, placement and the colour bands are each rebuilt by their own helper
 * from the same layer. The two list keys are walked element by element. Bad elements are reported
 * through layer.drop and the rest are kept up to fixed caps.
 */
package italy.mlsac.net.config.hologram;

import italy.mlsac.net.config.CleanText;
import italy.mlsac.net.config.SettingsLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.regex.Pattern;

/**
 * Reads the {@code holograms.*} branch: the render-off kill-switch, the stacked
 * tag {@code formats} (with a legacy single-format fallback mapping onto line
 * one), the {@code reach} of the stack (history shown, view distance), the
 * {@code display} look, the {@code placement} above the head, and the
 * score-coloured {@code avg-colors} ramp.
 */
public final class HologramReader {
    /**
     * Needs the leading # and exactly six hex digits; readDisplay strips the # before parsing, so
     * "#1A2B3C" becomes 0x1A2B3C.
     */
    private static final Pattern RGB =
            Pattern.compile("^#[0-9a-fA-F]{6}$");
    /**
     * Accepts one lowercase legacy code (0-9 or a-f) or a #RRGGBB hex; an uppercase single letter
     * such as "F" does not match.
     */
    private static final Pattern BAND_COLOR =
            Pattern.compile("^([0-9a-f]|#[0-9a-fA-F]{6})$");
    /** Cap on the strings copied off the snapshot. */
    private static final int MAX_FORMAT = 128;
    /** Bands copied off the snapshot. */
    private static final int MAX_BANDS = 6;
    /** Lines copied off the snapshot. */
    private static final int MAX_LINES = 4;
    /**
     * Also the prefix of each element label, e.g. holograms.avg-colors[2], passed to drop.
     */
    private static final String BANDS = "holograms.avg-colors";
    private static final String LINES = "holograms.lines";

    /** Starts from the active tag settings and overrides every defined key. */
    public OverheadTagConfig read(OverheadTagConfig lower, SettingsLayer layer) {
        // readBands is empty only when the key is absent, so a defined list whose bands all fail
        // resets to the stock ramp instead of keeping lower's bands.
        return new OverheadTagConfig(
                layer.bool("holograms.enabled").orElse(lower.enabled()),
                readFormats(lower.formats(), layer),
                readReach(lower.reach(), layer),
                layer.bool("holograms.show-empty").orElse(lower.drawWhenBlank()),
                readBands(layer).orElse(lower.bands()),
                readDisplay(lower.display(), layer),
                readPlacement(lower.placement(), layer));
    }

    /** The stacked tag: {@code lines} wins; legacy single {@code format} fills line 1. */
    private static TagFormats readFormats(TagFormats lower, SettingsLayer layer) {
        // Precedence is a non-empty holograms.lines, then holograms.format wrapped as a
        // one-element list, then the lower lines.
        List<String> lines = readLines(layer)
                .or(() -> layer.text("holograms.format", MAX_FORMAT).map(List::of))
                .orElse(lower.lines());
        return new TagFormats(
                lines,
                layer.text("holograms.fast-format", MAX_FORMAT).orElse(lower.fastItem()),
                layer.text("holograms.pro-format", MAX_FORMAT).orElse(lower.proItem()),
                layer.text("holograms.ultra-format", MAX_FORMAT).orElse(lower.ultraItem()),
                layer.text("holograms.pulse-format", MAX_FORMAT).orElse(lower.pulseItem()));
    }

    private static TagReach readReach(TagReach lower, SettingsLayer layer) {
        // History depth is bounded to 1–20 and view distance to 8–128 through the ranges handed to
        // intClamped.
        return new TagReach(
                layer.intClamped("holograms.history-limit", 1, 20).orElse(lower.pastChecksShown()),
                layer.intClamped("holograms.view-distance", 8, 128).orElse(lower.seenWithinBlocks()));
    }

    /** {@code holograms.lines}, bounded to {@link #MAX_LINES}; empty lists fall back. */
    private static Optional<List<String>> readLines(SettingsLayer layer) {
        Optional<List<?>> list = layer.list(LINES);
        if (list.isEmpty()) {
            return Optional.empty();
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.get().size(); i++) {
            Object raw = list.get().get(i);
            String label = LINES + "[" + i + "]";
            // Non-strings are dropped whatever their position. Strings past the fourth kept line
            // are dropped with a reason, so six strings keep [0]–[3] and drop [4] and [5].
            if (!(raw instanceof String text)) {
                layer.drop(label, "not a string");
            } else if (lines.size() < MAX_LINES) {
                // Each kept line is passed through CleanText.of with the same 128 cap as the
                // single-format keys.
                lines.add(CleanText.of(text, MAX_FORMAT));
            } else {
                layer.drop(label, "more than " + MAX_LINES + " lines");
            }
        }
        // A list with no usable string counts as unset, letting the legacy format or the lower
        // lines apply.
        if (lines.isEmpty()) {
            return Optional.empty();
        }
        // accepted is reported only when at least one line survived.
        layer.accepted();
        return Optional.of(List.copyOf(lines));
    }

    private static TagPlacement readPlacement(TagPlacement lower, SettingsLayer layer) {
        return new TagPlacement(
                layer.clamped("holograms.height", -1.0, 3.0).orElse(lower.extraHeight()),
                layer.bool("holograms.show-self").orElse(lower.showSelf()));
    }

    private HologramDisplay readDisplay(HologramDisplay lower, SettingsLayer layer) {
        int rgb = layer.matching("holograms.display.background-color", RGB)
                .map(hex -> Integer.parseInt(hex.substring(1), 16))
                .orElse(lower.backgroundRgb());
        return new HologramDisplay(
                layer.bool("holograms.display.background").orElse(lower.background()),
                rgb,
                layer.intClamped("holograms.display.background-opacity", 0, 100)
                        .orElse(lower.backgroundOpacity()),
                layer.bool("holograms.display.shadow").orElse(lower.shadow()),
                layer.bool("holograms.display.see-through").orElse(lower.visibleThroughWalls()),
                layer.clamped("holograms.display.scale", 0.5, 2.0).orElse(lower.scale()),
                layer.text("holograms.display.billboard", 16)
                        .flatMap(Billboard::fromId)
                        .orElse(lower.billboard()));
    }

    /** The score-coloured shade ramp; empty after de-dup falls back to stock. */
    private Optional<List<AvgColorBand>> readBands(SettingsLayer layer) {
        Optional<List<?>> list = layer.list(BANDS);
        if (list.isEmpty()) {
            return Optional.empty();
        }
        List<AvgColorBand> bands = new ArrayList<>();
        // Collection stops at six bands, so later entries are never inspected and get no drop
        // message.
        for (int i = 0; i < list.get().size() && bands.size() < MAX_BANDS; i++) {
            Object raw = list.get().get(i);
            String label = BANDS + "[" + i + "]";
            if (raw instanceof Map<?, ?> map) {
                // element scopes the map under its label, so readBand's "from", "color" and "bold"
                // keys are relative to that entry.
                readBand(layer.element(map, label)).ifPresent(bands::add);
            } else {
                layer.drop(label, "not an object");
            }
        }
        List<AvgColorBand> ascending = strictlyAscending(bands);
        return Optional.of(ascending.isEmpty() ? OverheadTagConfig.stockShades() : ascending);
    }

    private static Optional<AvgColorBand> readBand(SettingsLayer band) {
        OptionalInt from = band.intClamped("from", 0, 100);
        Optional<String> color = band.matching("color", BAND_COLOR);
        if (from.isEmpty() || color.isEmpty()) {
            // The empty key makes the drop refer to the band element itself rather than one of its
            // fields.
            band.drop("", "band needs numeric from and a valid color");
            return Optional.empty();
        }
        return Optional.of(new AvgColorBand(from.getAsInt(), color.get(),
                band.bool("bold").orElse(false)));
    }

    /** Bands must ascend; equal-or-lower thresholds would make a tier unreachable. */
    private static List<AvgColorBand> strictlyAscending(List<AvgColorBand> bands) {
        List<AvgColorBand> kept = new ArrayList<>();
        for (AvgColorBand band : bands) {
            // A band is kept only if it is above the last kept threshold, so froms 0, 60, 50, 90
            // keep 0, 60, 90. For equal thresholds the first one wins, and the skipped band gets
            // no drop message.
            if (kept.isEmpty() || band.from() > kept.get(kept.size() - 1).from()) {
                kept.add(band);
            }
        }
        return kept;
    }
}
