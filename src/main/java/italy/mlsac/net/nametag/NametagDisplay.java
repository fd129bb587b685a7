package italy.mlsac.net.nametag;

/** The display entity's rendering options. */
public record NametagDisplay(boolean background, int backgroundRgb, int backgroundOpacity, boolean shadow,
                             boolean visibleThroughWalls, double scale, Billboard billboard) {

    /** The plugin's default look. */
    public static NametagDisplay pluginDefaults() {
        return new NametagDisplay(true, 0x000000, 25, true, false, 1.0, Billboard.CENTER);
    }

    /**
     * The background colour as ARGB, with the opacity percentage turned into the alpha byte.
     *
     * @return the plate's colour, fully transparent when the plate is off
     */
    public int plateColour() {
        if (!background) {
            return 0x00000000;
        }
        int alpha = (int) Math.round(backgroundOpacity * 255 / 100.0);
        return (alpha << 24) | (backgroundRgb & 0xFFFFFF);
    }

    /** The display flag byte: shadow and see-through. */
    public byte flags() {
        return (byte) ((shadow ? 0x01 : 0) | (visibleThroughWalls ? 0x02 : 0));
    }
}
