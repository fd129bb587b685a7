package italy.mlsac.net.config.hologram;

/**
 * One tier of the average-score colour ramp: click averages of {@code from}
 * percent and up render in {@code color}. Bands ascend by threshold, so the tier
 * a score lands in is the highest whose {@code from} it reaches.
 *
 * @param from     lowest clicks average (percent) this tier colours
 * @param color    legacy colour letter (or {@code #RRGGBB})
 * @param bold     whole span wears bold
 */
public record AvgColorBand(int from, String color, boolean bold) {

    /** The legacy-code prefix this tier paints lines from. */
    public String prefix() {
        // With bold, the bold code follows the colour, e.g. colour "c" gives "&c&l"; a colour code
        // written after the bold would clear it.
        return bold ? "&" + color + "&l" : "&" + color;
    }
}
