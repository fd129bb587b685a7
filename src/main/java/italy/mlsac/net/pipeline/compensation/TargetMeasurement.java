package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.HitMeasurement;

/**
 * One measurement of a target: its lens reading plus the hit measurement.
 */
public record TargetMeasurement(LensReading lens, HitMeasurement hit) {
    /** The starting measurement: nothing measured. */
    public static final TargetMeasurement NONE = new TargetMeasurement(LensReading.NONE, HitMeasurement.INVALID);

    /** Whether a lens was measured with a tight box and the hit is valid. */
    public boolean valid() {
        // NONE fails on every count: its mode is NONE, its hit is INVALID and its tight box is
        // null.
        return this.lens.mode() != LensMode.NONE && this.hit.valid() && this.lens.tight() != null;
    }
}
