package italy.mlsac.net.nametag;

import java.util.ArrayList;
import java.util.List;

/**
 * One band of the colour ramp: averages at or above {@code from} wear this colour.
 *
 * @param from still shown as this colour at or above this average
 */
public record MeanShadeThreshold(int from, String color, boolean bold) {

    /** The stock ramp: white from 0, red from 60, bold dark red from 90. */
    public static List<MeanShadeThreshold> defaults() {
        return List.of(
                new MeanShadeThreshold(0, "f", false),
                new MeanShadeThreshold(60, "c", false),
                new MeanShadeThreshold(90, "4", true));
    }

    /**
     * Band floors must strictly rise, or {@link #forValue} keeps the wrong lower bound; when
     * none survive, the stock ramp does, so the tag always has a colour.
     */
    public static List<MeanShadeThreshold> strictlyRising(List<MeanShadeThreshold> candidates) {
        List<MeanShadeThreshold> kept = new ArrayList<>();
        for (MeanShadeThreshold band : candidates) {
            if (!kept.isEmpty() && band.from() <= kept.get(kept.size() - 1).from()) {
                continue;
            }
            kept.add(band);
        }
        return kept.isEmpty() ? defaults() : List.copyOf(kept);
    }

    /** The last band whose floor the average reaches, or the first band if none does. */
    public static MeanShadeThreshold forValue(List<MeanShadeThreshold> bands, long average) {
        MeanShadeThreshold chosen = bands.get(0);
        for (MeanShadeThreshold band : bands) {
            if (band.from() <= average) {
                chosen = band;
            }
        }
        return chosen;
    }

    /** The colour prefix as ampersand codes, with bold appended when set. */
    public String prefix() {
        return "&" + color + (bold ? "&l" : "");
    }
}
