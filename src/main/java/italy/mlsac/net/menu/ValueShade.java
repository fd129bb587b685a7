package italy.mlsac.net.menu;

import italy.mlsac.net.text.DisplayNumbers;

import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The shared probability shading: one palette colours a value's text and picks the matching glass
 * pane, so menu tables and lore agree on what counts as mild, high or extreme.
 */
public record ValueShade(String color, String pane) {

    /**
     * Keyed by lower bound: floorEntry picks the highest bound not above the value. 0.85 is
     * orange, and exactly 0.90 is already red.
     */
    private static final NavigableMap<Double, ValueShade> FROM_LOWER_BOUND = new TreeMap<>();

    static {
        // The negative-infinity floor means every non-NaN value, including negatives, finds an
        // entry.
        FROM_LOWER_BOUND.put(Double.NEGATIVE_INFINITY,
                new ValueShade("\u00A7a", "GREEN_STAINED_GLASS_PANE"));
        FROM_LOWER_BOUND.put(0.40D,
                new ValueShade("\u00A7e", "LIME_STAINED_GLASS_PANE"));
        FROM_LOWER_BOUND.put(0.60D,
                new ValueShade("\u00A76", "YELLOW_STAINED_GLASS_PANE"));
        FROM_LOWER_BOUND.put(0.80D,
                new ValueShade("\u00A7c", "ORANGE_STAINED_GLASS_PANE"));
        FROM_LOWER_BOUND.put(0.90D,
                new ValueShade("\u00A74", "RED_STAINED_GLASS_PANE"));
    }

    /** The calmest shading, used for NaN. */
    private static final ValueShade CALM =
            new ValueShade("\u00A7a", "GREEN_STAINED_GLASS_PANE");

    /** The shading for a probability in the 0..1 range; NaN reads calm. */
    public static ValueShade of(double probability) {
        // NaN is handled first because Double ordering sorts NaN above every bound, so the lookup
        // would otherwise return red.
        if (Double.isNaN(probability))
            return CALM;
        return FROM_LOWER_BOUND.floorEntry(probability).getValue();
    }

    /** The probability tinted to its shade, two decimals: {@code "0.63"} and its colour code. */
    public static String twoDecimals(double probability) {
        return tinted(probability, DisplayNumbers.twoDecimals(probability));
    }

    /** The probability tinted to its shade as a whole percent: {@code "63%"} and its colour code. */
    public static String roundedPercent(double probability) {
        return tinted(probability, DisplayNumbers.roundedPercent(probability) + "%");
    }

    // Both spellings reset the colour after the value so it cannot bleed into the static text around.
    private static String tinted(double probability, String shown) {
        return of(probability).color() + shown + "\u00A7r";
    }
}
