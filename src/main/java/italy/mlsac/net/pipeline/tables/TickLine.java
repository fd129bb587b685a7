/*
 * Turns one tick record into a tick row by making 84 typed field calls on a RowFields sink, one
 * for each name in TableColumns.TICK and in the same order, without the leading label. It reads
 * the timing, packet, rotation, input, self, target, compensation and aim sub-records of TickRow,
 * plus derived values from a TickColumns built over the same row. The measurement block from
 * comp_mode onward matches HitLine's in order, except that ticks add target_rel_x, target_rel_y
 * and target_rel_z and have no wall_margin.
 */
package italy.mlsac.net.pipeline.tables;

import italy.mlsac.net.pipeline.compensation.LensReading;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.rotation.RotationStep;
import italy.mlsac.net.pipeline.rows.InputCounts;
import italy.mlsac.net.pipeline.rows.PacketTraits;
import italy.mlsac.net.pipeline.rows.RowTiming;
import italy.mlsac.net.pipeline.rows.SelfState;
import italy.mlsac.net.pipeline.rows.TargetView;
import italy.mlsac.net.pipeline.rows.TickColumns;
import italy.mlsac.net.pipeline.rows.TickRow;

/**
 * Writes one finished tick as a tick row: the column order of
 * {@link TableColumns#TICK}, read off the tick's {@link TickRow} and
 * written through {@link RowFields}.
 */
public final class TickLine {

    /**
     * Static use only; no instance can be made from outside.
     */
    private TickLine() {
    }

    /**
     * Nothing here checks for null, so row and every sub-record it returns must be non-null.
     * Fields are appended, so out must be empty when the call starts for row to land in the first
     * column.
     */
    public static void write(TickRow row, RowFields out) {
        // TickColumns derives target_valid, the crosshair and offset columns, inflation and
        // target_distance from the row. It is built once per call and read from the middle of the
        // chain onward.
        TickColumns columns = new TickColumns(row);
        // Each local feeds one contiguous block. timing covers row through ms_since_attack, packet
        // covers rotation_present through pitch, and step covers rot_valid through
        // gcd_error_pitch.
        RowTiming timing = row.timing();
        PacketTraits packet = row.packet();
        RotationStep step = row.rotation();
        InputCounts inputs = row.inputs();
        // self covers self_valid through reach. Its swingCharge fills attack_cooldown, and its
        // handMaterial is held_item, the only text field in the row.
        SelfState self = row.self();
        TargetView target = row.target();
        // lens gives comp_mode through lens.mode().code(), then ping_ms and comp_outstanding. aim
        // later fills angle_to_target through target_rel_z.
        LensReading lens = row.measurement().lens();
        AimRelation aim = row.aim();
        // Call N fills column N of TICK; for example, call 16, packet.yaw(), is the yaw column and
        // goes through single, as pitch does. CsvText joins fields by position only, so any call
        // that is added, dropped or moved needs the same change in TICK, or every later column is
        // misnamed. The rotation step maps yawSensStep to mode_yaw, yawStepsTaken to dots_yaw and
        // yawDivisorResidue to gcd_error_yaw, and the pitch values follow the same pattern.
        out.integer(timing.row())
                .integer(timing.segmentOrdinal())
                .integer(timing.gameTick())
                .integer(timing.nanosIntoRecording())
                .number(timing.dtMillis())
                .integer(timing.tickEnds())
                .flag(timing.engagedInFight())
                .integer(timing.ticksAfterHit())
                .number(timing.millisAfterHit())
                .flag(packet.rotationPresent())
                .flag(packet.positionPresent())
                .flag(packet.grounded())
                .flag(packet.cancelled())
                .flag(packet.echo())
                .flag(packet.noPacket())
                .single(packet.yaw())
                .single(packet.pitch())
                .flag(step.valid())
                .number(step.yawTurn())
                .number(step.pitchTurn())
                .number(step.yawTurnChange())
                .number(step.pitchTurnChange())
                .number(step.yawTurnJolt())
                .number(step.pitchTurnJolt())
                .number(step.yawSensStep())
                .number(step.pitchSensStep())
                .flag(step.yawSensKnown())
                .flag(step.pitchSensKnown())
                .number(step.yawStepsTaken())
                .number(step.pitchStepsTaken())
                .number(step.yawDivisorResidue())
                .number(step.pitchDivisorResidue())
                .flag(row.move().valid())
                .number(row.move().x())
                .number(row.move().y())
                .number(row.move().z())
                .integer(inputs.attacks())
                .integer(inputs.hitsOnPlayers())
                .integer(inputs.swings())
                .integer(inputs.airSwings())
                .integer(inputs.slotChanges())
                .integer(inputs.rowsAfterLastSwing())
                .flag(self.valid())
                .number(self.swingCharge())
                .number(self.fallBlocks())
                .flag(self.sprinting())
                .flag(self.sneaking())
                .integer(self.weapon())
                .text(self.handMaterial())
                .number(self.swingsPerSecond())
                .integer(self.modeOfPlay())
                .number(self.reach())
                .flag(columns.targetValid())
                .integer(target.source())
                .flag(target.changed())
                .number(target.lockedOnMillis())
                .integer(target.inRange())
                .integer(lens.mode().code())
                .number(lens.ping())
                .integer(lens.outstanding())
                .flag(columns.crosshairOnBox())
                .flag(columns.crosshairOnTightBox())
                .integer(columns.eyeRaysLanded())
                .flag(columns.mainEyeHit())
                .number(columns.impactOffsetX())
                .number(columns.impactOffsetY())
                .number(columns.impactOffsetZ())
                .number(columns.nearMissGap())
                .number(columns.offsetInHalfWidths())
                .number(columns.yawOffsetScaled())
                .number(columns.pitchOffsetScaled())
                .number(columns.inflation())
                .integer(row.occlusion().rayOccluded())
                .integer(row.occlusion().centerOccluded())
                .number(row.occlusion().exposure())
                .number(columns.targetDistance())
                .number(aim.angle())
                .number(aim.lead())
                .number(aim.verticalLead())
                .number(aim.relative().x())
                .number(aim.relative().y())
                .number(aim.relative().z())
                .integer(row.onTarget().ticks())
                .number(row.onTarget().millis());
    }
}
