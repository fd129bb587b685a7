/*
 * Turns one click record into a hit row by making 63 typed field calls on a RowFields sink, one
 * for each name in TableColumns.CLICK and in the same order, without the leading label. Values
 * come from the sub-records of ClickRow and from a ClickColumns built over the same row. The typed
 * method chosen for each value decides how the sink renders it, and CompactLine keeps the
 * resulting texts in call order.
 */
package italy.mlsac.net.pipeline.tables;

import italy.mlsac.net.pipeline.compensation.LensReading;
import italy.mlsac.net.pipeline.player.PlayerPosture;
import italy.mlsac.net.pipeline.rows.AttackHistory;
import italy.mlsac.net.pipeline.rows.AttackerState;
import italy.mlsac.net.pipeline.rows.ClickColumns;
import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.ClickTarget;
import italy.mlsac.net.pipeline.rows.ClickTiming;

/**
 * Writes one finished click as a hit row: the column order of
 * {@link TableColumns#CLICK}, read off the click's {@link ClickRow}
 * and written through {@link RowFields}. The column list and this
 * class change together.
 */
public final class HitLine {

    /**
     * Static use only; no instance can be made from outside.
     */
    private HitLine() {
    }

    /**
     * Nothing here checks for null, so row and every sub-record it returns must be non-null.
     * Fields are appended to out in sequence, so out must be empty when the call starts; a reused
     * CompactLine would just grow, and row would no longer be its first field.
     */
    public static void write(ClickRow row, RowFields out) {
        // ClickColumns supplies the derived values that are not read straight off the row:
        // target_valid, the crosshair and offset columns, inflation and target_distance. It is
        // built once and read at several points in the chain.
        ClickColumns columns = new ClickColumns(row);
        ClickTiming timing = row.timing();
        ClickTarget target = row.target();
        // Each local feeds one block of columns. For example, lens gives comp_mode through
        // lens.mode().code(), then ping_ms and comp_outstanding.
        LensReading lens = row.measurement().lens();
        AttackHistory history = row.history();
        AttackerState attacker = row.attacker();
        PlayerPosture posture = attacker.posture();
        // Call N fills column N of CLICK, so call 30, row.occlusion().wallMargin(), is
        // wall_margin. CsvText joins fields by position only. Adding, dropping or swapping a call
        // without the same edit to CLICK therefore misnames every later column. yaw and pitch go
        // through single, which keeps them as float values. delta_yaw and delta_pitch are the
        // row's yawTurn and pitchTurn doubles, and held_item is the only text field.
        out.integer(timing.row())
                .integer(timing.segmentOrdinal())
                .integer(timing.gameTick())
                .integer(timing.nanosIntoRecording())
                .number(timing.resolveMillis())
                .integer(timing.rotationSource())
                .integer(target.entityNumber())
                .flag(target.cancelled())
                .flag(target.targetIsPlayer())
                .flag(target.crosshairVictim())
                .flag(columns.targetValid())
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
                .number(row.occlusion().wallMargin())
                .number(columns.targetDistance())
                .number(row.aim().angle())
                .number(row.aim().lead())
                .number(row.aim().verticalLead())
                .integer(row.onTarget().ticks())
                .number(row.onTarget().millis())
                .number(history.msSinceLastAttack())
                .integer(history.rowsSinceLastAttack())
                .integer(history.swingsSinceLastAttack())
                .integer(history.airSwingsSinceLastAttack())
                .integer(history.slotChangesSinceLastAttack())
                .integer(history.rowsAfterLastSwing())
                .number(history.millisAfterSwing())
                .integer(attacker.weapon())
                .text(attacker.handMaterial())
                .number(attacker.swingsPerSecond())
                .integer(attacker.modeOfPlay())
                .number(attacker.reach())
                .number(row.eyeToBoxGap())
                .number(attacker.swingCharge())
                .number(attacker.fallBlocks())
                .flag(attacker.grounded())
                .flag(posture.sprinting())
                .flag(posture.sneaking())
                .flag(posture.climbing())
                .flag(posture.submerged())
                .flag(posture.blind())
                .flag(posture.riding())
                .flag(attacker.critical())
                .single(row.yaw())
                .single(row.pitch())
                .number(row.yawTurn())
                .number(row.pitchTurn());
    }
}
