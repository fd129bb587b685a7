package italy.mlsac.net.alerting;

import italy.mlsac.net.text.DisplayNumbers;

import java.util.List;

/**
 * Colour shades for the monitor line's probability — fixed percentage bands
 * from red at 90% down to light green at 40%; anything below shares the
 * lowest shade.
 */
public final class MonitorShade {

    /**
     * Must stay sorted by descending threshold, because the first band the percent reaches is
     * taken.
     */
    private static final List<Band> BANDS = List.of(
            new Band(90, "&#FF0000"),
            new Band(80, "&#FF4500"),
            new Band(70, "&#FFA500"),
            new Band(60, "&#FFD700"),
            new Band(50, "&#FFFF00"),
            new Band(40, "&#90EE90"));
    private static final String LOWEST = "&#00FF00";

    private MonitorShade() {}

    /** The shade followed by the truncated number and a literal {@code %}. */
    public static String colored(double probability) {
        long percent = Long.parseLong(DisplayNumbers.truncatedPercent(probability));
        // Example: 85 gets the 80 shade, 40 gets the light green one, and 39 falls to LOWEST.
        String shade = BANDS.stream().filter(band -> percent >= band.from())
                .map(Band::color).findFirst().orElse(LOWEST);
        return shade + percent + "%";
    }

    /** A threshold and the shade served at or above it. */
    private record Band(long from, String color) {}
}
