package italy.mlsac.net.pipeline.rows;

/**
 * How long the crosshair's main eye ray has been hitting its target.
 *
 * @param ticks consecutive rows with a main eye hit, saturated at 255
 * @param millis how long that streak has run
 */
public record OnTarget(int ticks, double millis) {

    /**
     * The same values a clock with no hit streak reports.
     */
    public static final OnTarget NONE = new OnTarget(0, 0.0);
}
