/*
 * Exposes a tick row's target measurement as flat columns. Validity and the hit are read once in
 * the constructor. Each hit-based accessor checks validity first and returns false or 0 for an
 * invalid measurement instead of reading the hit.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.geometry.HitMeasurement;

/**
 * Column accessors for a tick row's target measurement: the compensation block and the hit values.
 */
public final class TickColumns {
    private final TickRow row;
    private final boolean valid;
    private final HitMeasurement hit;

    public TickColumns(TickRow row) {
        this.row = row;
        valid = row.measurement().valid();
        hit = row.measurement().hit();
    }

    public TickRow row() {
        return row;
    }

    public boolean targetValid() {
        return valid;
    }

    /**
     * The compensation accessors read the lens without checking validity, so they report whatever
     * lens an invalid measurement carries.
     */
    public int compMode() {
        return row.measurement().lens().mode().code();
    }

    public double pingMillis() {
        return row.measurement().lens().ping();
    }

    public int compOutstanding() {
        return row.measurement().lens().outstanding();
    }

    public boolean crosshairOnBox() {
        // False and 0 also mean no measurement, so pair these columns with targetValid to tell a
        // miss from a missing target.
        return valid && hit.crosshairOnBox();
    }

    public boolean crosshairOnTightBox() {
        return valid && hit.strict();
    }

    public int eyeRaysLanded() {
        return valid ? hit.eyeRaysLanded() : 0;
    }

    public boolean mainEyeHit() {
        return valid && hit.mainEyeHit();
    }

    public double impactOffsetX() {
        return valid ? hit.hitRelative().x() : 0;
    }

    public double impactOffsetY() {
        return valid ? hit.hitRelative().y() : 0;
    }

    public double impactOffsetZ() {
        return valid ? hit.hitRelative().z() : 0;
    }

    public double nearMissGap() {
        return valid ? hit.nearMissGap() : 0;
    }

    public double offsetInHalfWidths() {
        return valid ? hit.offsetInHalfWidths() : 0;
    }

    public double yawOffsetScaled() {
        return valid ? hit.yawOffsetScaled() : 0;
    }

    public double pitchOffsetScaled() {
        return valid ? hit.pitchOffsetScaled() : 0;
    }

    public double inflation() {
        return valid ? hit.inflation() : 0;
    }

    public double targetDistance() {
        return valid ? hit.distance() : 0;
    }
}
