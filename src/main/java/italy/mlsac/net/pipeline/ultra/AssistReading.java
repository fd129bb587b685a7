/*
 * Collects the per-tick values AimAssistTrace needs from a TickColumns and its TickRow.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.TickColumns;
import italy.mlsac.net.pipeline.rows.TickRow;

record AssistReading(double turn, double turnPitch, double lead, double verticalLead,
                     double offYaw, double offPitch, boolean targetValid, boolean turnKnown,
                     boolean sameTarget, boolean crosshairOnBody,
                     double yaw, double pitch) {

    /**
     * Offsets are stored as magnitudes so within and beyond compare sizes only; sameTarget holds
     * when the row's target did not change.
     */
    static AssistReading from(TickColumns columns) {
        TickRow row = columns.row();
        return new AssistReading(row.rotation().yawTurn(),
                row.rotation().pitchTurn(),
                row.aim().lead(),
                row.aim().verticalLead(),
                Math.abs(columns.yawOffsetScaled()),
                Math.abs(columns.pitchOffsetScaled()),
                columns.targetValid(),
                row.rotation().valid(),
                !row.target().changed(),
                columns.mainEyeHit(),
                row.packet().yaw(),
                row.packet().pitch());
    }

    boolean bothValid() {
        return this.targetValid && this.turnKnown;
    }

    boolean within(double limit) {
        return this.offYaw <= limit && this.offPitch <= limit;
    }

    /**
     * Strict on either axis, while within needs both axes at or under the limit; at one shared
     * limit the two are opposites, but a NaN offset makes both false.
     */
    boolean beyond(double limit) {
        return this.offYaw > limit || this.offPitch > limit;
    }
}
