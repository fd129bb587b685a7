package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.TickColumns;
import italy.mlsac.net.pipeline.rows.TickRow;

/** The strike-evidence columns read off one row. */
record StrikeReading(double turn, double turnPitch, boolean turnKnown, boolean targetValid,
                     int attacks, double offYaw, double offPitch, boolean crosshairOnBody) {

    /**
     * Turns, validity and attacks come from the timeline row; target, offsets and the body hit
     * come from the wrapper.
     */
    static StrikeReading from(TickColumns row) {
        TickRow timeline = row.row();
        return new StrikeReading(timeline.rotation().yawTurn(), timeline.rotation().pitchTurn(),
                timeline.rotation().valid(), row.targetValid(), timeline.inputs().attacks(),
                row.yawOffsetScaled(), row.pitchOffsetScaled(), row.mainEyeHit());
    }

    /** The total turn this tick, or NaN while the rotation is not valid. */
    double motion() {
        // Yaw and pitch magnitudes add, so turns of -3 and 4 give 7. NaN lets windowed averages
        // skip the tick.
        return turnKnown ? Math.abs(turn) + Math.abs(turnPitch) : Double.NaN;
    }

    /** An attack this tick while the target is valid. */
    boolean attackOnTarget() {
        return attacks > 0 && targetValid;
    }

    double aimError() {
        // StrictMath gives the same result on every platform. Offsets 3 and 4 give 5.
        return StrictMath.hypot(offYaw, offPitch);
    }

    /** 1 with the crosshair on the body, 0 off it, NaN without a valid target. */
    double onBody() {
        if (!targetValid) {
            return Double.NaN;
        }
        return crosshairOnBody ? 1.0 : 0.0;
    }
}
