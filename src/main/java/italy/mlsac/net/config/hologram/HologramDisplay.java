package italy.mlsac.net.config.hologram;

/**
 * How the tags are drawn: backing plate, shadow, wall visibility, size and turn
 * behaviour. Colours are already validated and parsed.
 *
 * @param background          whether a plate sits behind the text
 * @param backgroundRgb       plate colour as 0xRRGGBB (the alpha travels with
 *                            {@code backgroundOpacity})
 * @param backgroundOpacity   plate opacity, percent (0 = fully transparent)
 * @param shadow              whether the text casts a shadow
 * @param visibleThroughWalls true = readable through terrain
 * @param scale               uniform text scale (1.0 = stock)
 * @param billboard           how the tags turn over the player
 */
public record HologramDisplay(boolean background,
                              int backgroundRgb,
                              int backgroundOpacity,
                              boolean shadow,
                              boolean visibleThroughWalls,
                              double scale,
                              Billboard billboard) {

    /**
     * Stock look: black plate at 25% opacity, shadow on, hidden behind walls, scale 1.0, CENTER
     * turning.
     */
    public static HologramDisplay pluginDefaults() {
        return new HologramDisplay(true, 0x000000, 25, true, false, 1.0, Billboard.CENTER);
    }

    /** ARGB plate colour (alpha from the opacity, colour from the hex); 0 without a plate. */
    public int plateColour() {
        if (!background) {
            return 0;
        }
        // Percent maps onto 0-255 with rounding, e.g. the stock 25 gives 63.75, rounded to 64
        // (0x40), so the stock plate is 0x40000000.
        int alpha = (int) Math.round(backgroundOpacity * 255 / 100.0);
        // The mask keeps any bits above the low 24 in the RGB from overwriting the alpha byte.
        return (alpha << 24) | (backgroundRgb & 0xFFFFFF);
    }
}
