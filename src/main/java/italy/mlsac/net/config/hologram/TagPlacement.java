package italy.mlsac.net.config.hologram;

/** Where the stack floats over the player. */
public record TagPlacement(double extraHeight, boolean showSelf) {

    static TagPlacement stock() {
        // No extra height, and players do not see their own tag.
        return new TagPlacement(0.0, false);
    }
}
