package italy.mlsac.net.nametag;

import java.util.List;

/**
 * The nametag settings. An empty band list falls back to the stock colour ramp.
 *
 * @param enabled the master switch
 * @param templates the tag wording with its placeholders
 * @param limits the tag's limits
 * @param drawWhenBlank draws the tag while there is no result yet
 */
public record NametagSettings(boolean enabled, TagTemplates templates, TagLimits limits,
                              boolean drawWhenBlank, List<MeanShadeThreshold> bands, NametagDisplay display,
                              TagLayout layout) {

    public NametagSettings {
        bands = bands.isEmpty() ? MeanShadeThreshold.defaults() : List.copyOf(bands);
    }

    /** The stock settings. */
    public static NametagSettings pluginDefaults() {
        return new NametagSettings(true,
                TagTemplates.stock(),
                TagLimits.stock(),
                false,
                MeanShadeThreshold.defaults(),
                NametagDisplay.pluginDefaults(),
                TagLayout.stock());
    }

    /**
     * The same settings with the master switch moved.
     *
     * @param enabledToBe the switch's value next
     * @return the new settings
     */
    public NametagSettings switchedOn(boolean enabledToBe) {
        return new NametagSettings(enabledToBe, templates, limits, drawWhenBlank, bands, display, layout);
    }

    /**
     * The same settings with the blank-draw choice moved.
     *
     * @param drawnToBe draw while waiting
     * @return the new settings
     */
    public NametagSettings blankDrawn(boolean drawnToBe) {
        return new NametagSettings(enabled, templates, limits, drawnToBe, bands, display, layout);
    }

    /**
     * The same settings with the wording swapped.
     *
     * @param replacement the wording
     * @return the new settings
     */
    public NametagSettings retemplated(TagTemplates replacement) {
        return new NametagSettings(enabled, replacement, limits, drawWhenBlank, bands, display, layout);
    }

    /**
     * The same settings with the appearance moved.
     *
     * @param replacement the display look
     * @return the new settings
     */
    public NametagSettings redisplayed(NametagDisplay replacement) {
        return new NametagSettings(enabled, templates, limits, drawWhenBlank, bands, replacement, layout);
    }

    /**
     * The same settings with the stack placement moved.
     *
     * @param replacement the placement knobs
     * @return the new settings
     */
    public NametagSettings relaid(TagLayout replacement) {
        return new NametagSettings(enabled, templates, limits, drawWhenBlank, bands, display, replacement);
    }

    /**
     * Whether two settings share the display options, the view distance and the extra height;
     * wording and the other fields are not compared.
     *
     * @param other the settings to compare against
     * @return {@code true} when those three match
     */
    public boolean sameLook(NametagSettings other) {
        return display.equals(other.display)
                && limits.seenWithinBlocks() == other.limits.seenWithinBlocks()
                && layout.extraHeight() == other.layout.extraHeight();
    }
}
