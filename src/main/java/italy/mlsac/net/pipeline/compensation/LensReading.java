package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;

/**
 * One measurement of a target's lens: its mode, ping, outstanding count and
 * the possible and tight boxes, either of which may be {@code null}.
 */
public record LensReading(
        LensMode mode,
        double ping,
        int outstanding,
        Box possible,
        Box tight) {

    /** The starting reading: no lens measured. */
    public static final LensReading NONE = new LensReading(LensMode.NONE, -1, 0, null, null);
}
