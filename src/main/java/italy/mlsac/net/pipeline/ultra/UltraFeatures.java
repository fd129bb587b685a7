/*
 * Builds one model input row from a tick entry and, when one is given, the entry before it. fill
 * scales the rotation columns by the sensitivity step and derives the aim, target, input, click,
 * movement and memory columns. It copies the assist and strike blocks in at fixed offsets, then
 * sets the availability flags and writes float copies of both rows. Columns that compare two ticks
 * use the previous entry only when both ticks have a valid target and the target did not change;
 * otherwise they stay zero. Non-finite values are kept in the double buffers but become zero in
 * the float copies.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.numeric.AngleUnits;
import italy.mlsac.net.pipeline.numeric.AngleWrap;
import italy.mlsac.net.pipeline.rows.ClickColumns;
import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.TickColumns;
import italy.mlsac.net.pipeline.rows.TickRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of the v6 feature matrix: 54 numeric columns and 18 availability flags. Rotation
 * columns are expressed in units of the sensitivity step where one is known.
 */
public final class UltraFeatures {
    public static final int NUMERIC_COLUMNS = 54;
    public static final int BINARY_COLUMNS = 18;

    /** Column offsets of the assist and strike blocks and of their availability flags. */
    private static final int ASSIST_AT = 44;
    private static final int STRIKE_AT = 50;
    private static final int ASSIST_FLAGS_AT = 8;
    private static final int STRIKE_FLAGS_AT = 14;

    private UltraFeatures() {}

    /** Fills one row into the given buffers and writes single-precision copies of it. */
    static void fill(final StretchEntry entry, final StretchEntry previous,
                     final double[] feature, final double[] flag, final float[] rowFeature, final float[] rowFlag) {
        // The double buffers are cleared and reused on each call. feature must hold every column
        // written here, including the assist and strike blocks. Each float buffer must be at least
        // as long as its double buffer, because toSingle walks the whole source.
        final TickColumns tick = new TickColumns(entry.row());
        final TickColumns previousTick = previous == null ? null : new TickColumns(previous.row());
        final TickRow row = entry.row();
        // Clicks without a valid target are dropped here, so neither the click columns nor flag 5
        // ever see them.
        final List<ClickColumns> clicks = validClicks(entry.clicks());

        // A step that is zero or negative falls back to 1.0, which leaves the raw turn. A step of
        // 0.15 with yawTurn 0.3 gives 2.0, while a step of 0 gives 0.3; flag 1 reports whether
        // both steps were known.
        final double yawSens = row.rotation().yawSensStep() > 0.0 ? row.rotation().yawSensStep() : 1.0;
        final double pitchSens = row.rotation().pitchSensStep() > 0.0 ? row.rotation().pitchSensStep() : 1.0;
        final boolean hasPrev = tick.targetValid() && previousTick != null && previousTick.targetValid()
            && !row.target().changed();

        // Clearing first is what leaves the click columns, the two-tick delta columns and any slot
        // not written below at zero.
        Arrays.fill(feature, 0.0);
        Arrays.fill(flag, 0.0);

        feature[0] = row.rotation().yawTurn() / yawSens;
        feature[1] = row.rotation().pitchTurn() / pitchSens;
        feature[2] = row.rotation().yawTurnChange() / yawSens;
        feature[3] = row.rotation().pitchTurnChange() / pitchSens;
        feature[4] = row.rotation().yawTurnJolt() / yawSens;
        feature[5] = row.rotation().pitchTurnJolt() / pitchSens;
        feature[6] = row.rotation().yawDivisorResidue() / yawSens;
        feature[7] = row.rotation().pitchDivisorResidue() / pitchSens;
        feature[8] = bit(row.packet().rotationPresent());

        feature[9] = row.aim().angle();
        feature[10] = row.aim().lead();
        feature[11] = row.aim().verticalLead();
        // previous is non-null whenever hasPrev is true, because hasPrev requires previousTick,
        // which is built only from a non-null previous.
        feature[12] = hasPrev ? AngleWrap.FLOOR.apply(row.aim().lead() - previous.row().aim().lead()) : 0.0;
        feature[13] = tick.yawOffsetScaled();
        feature[14] = tick.pitchOffsetScaled();
        feature[15] = bit(tick.mainEyeHit());
        feature[16] = tick.eyeRaysLanded() / 9.0;
        // The tick count is capped before scaling: 10 ticks give 0.25, and 60 ticks give 1.0.
        feature[17] = Math.min(row.onTarget().ticks(), 40) / 40.0;

        feature[18] = hasPrev ? AngleWrap.FLOOR.apply(entry.bodyBearing() - previous.bodyBearing()) : 0.0;
        // A reach that is not positive falls back to 3.0. A distance of 1.5 with that reach gives
        // 0.5.
        final double reach = row.self().reach() > 0.0 ? row.self().reach() : 3.0;
        feature[19] = tick.targetDistance() / reach;
        feature[20] = tick.inflation();
        feature[21] = bit(row.target().changed());
        feature[22] = row.inputs().attacks();
        feature[23] = row.inputs().swings();
        feature[24] = row.inputs().airSwings();
        final double dps = row.self().swingsPerSecond();
        final int age = row.inputs().rowsAfterLastSwing();
        // With dps 4 and age 2 the value is 2.5 * 4 / 20 = 0.5. Age 9 gives 1.9, which is capped
        // to 1.0. With no swing rate the column is 0 and flag 4 is off.
        feature[25] = dps > 0.0 ? Math.min(1.0, (age + 0.5) * dps / 20.0) : 0.0;
        feature[26] = Math.min(age, 40) / 40.0;

        // This must come after the Arrays.fill, because an empty click list leaves columns 27 to
        // 31 untouched.
        clickFeatures(feature, clicks);

        // A negative exposure is clamped to 0 here, and the same negative value turns flag 6 off.
        feature[32] = Math.max(0.0, row.occlusion().exposure());
        feature[33] = bit(tick.mainEyeHit() && row.occlusion().exposure() == 0.0);
        feature[34] = StrictMath.hypot(row.move().x(), row.move().z());
        feature[35] = row.move().y();
        feature[36] = bit(row.packet().grounded());
        feature[37] = bit(row.self().sprinting());
        feature[38] = bit(row.self().sneaking());

        feature[39] = entry.memory().air200();
        feature[40] = entry.memory().hits200();
        feature[41] = entry.memory().air600();
        feature[42] = entry.memory().hits600();
        feature[43] = entry.memory().missShare();

        // The flag loops below test these copied values for finiteness, so the copies must happen
        // before the loops.
        entry.assist().copyInto(feature, ASSIST_AT);
        entry.strike().copyInto(feature, STRIKE_AT);

        flag[0] = bit(row.rotation().valid());
        flag[1] = bit(row.rotation().yawSensKnown() && row.rotation().pitchSensKnown() && row.rotation().valid());
        flag[2] = bit(tick.targetValid());
        flag[3] = bit(row.move().valid());
        flag[4] = bit(dps > 0.0 && age < 255);
        flag[5] = bit(!clicks.isEmpty());
        flag[6] = bit(tick.targetValid() && row.occlusion().exposure() >= 0.0);
        flag[7] = bit(entry.memory().valid());
        // A non-finite copied signal gets a 0 flag and then a 0f float value, so the flag is what
        // separates it from a real zero.
        for (int i = 0; i < AssistReadout.SIGNALS; i++) flag[ASSIST_FLAGS_AT + i] = bit(Double.isFinite(feature[ASSIST_AT + i]));
        for (int i = 0; i < StrikeReadout.SIGNALS; i++) flag[STRIKE_FLAGS_AT + i] = bit(Double.isFinite(feature[STRIKE_AT + i]));

        toSingle(feature, rowFeature);
        toSingle(flag, rowFlag);
    }

    /** This tick's click group; the columns stay zero when there is no valid click. */
    private static void clickFeatures(final double[] feature, final List<ClickColumns> clicks) {
        // The early return also keeps the mean offset from dividing by a size of zero.
        if (clicks.isEmpty()) {
            return;
        }
        double landed = 0.0;
        int bestRays = 0;
        double meanOffset = 0.0;
        boolean throughWall = false;
        // If every click reports an infinite gap, column 31 stays at +infinity and becomes 0f in
        // the float copy.
        double nearMiss = Double.POSITIVE_INFINITY;
        for (final ClickColumns click : clicks) {
            landed = Math.max(landed, bit(click.mainEyeHit()));
            bestRays = Math.max(bestRays, click.eyeRaysLanded());
            meanOffset += click.impactOffsetY();
            throughWall |= click.row().occlusion().rayOccluded() == 1;
            nearMiss = Math.min(nearMiss, click.nearMissGap());
        }
        feature[27] = landed;
        feature[28] = bestRays / 9.0;
        // Two clicks with offsets 0.2 and 0.4 give 0.3.
        feature[29] = meanOffset / clicks.size();
        feature[30] = bit(throughWall);
        feature[31] = nearMiss;
    }

    /** The click group stripped of clicks without a valid target. */
    private static List<ClickColumns> validClicks(final List<ClickRow> clicks) {
        // Returns a shared empty list, which is enough because callers only read the result.
        if (clicks.isEmpty()) return List.of();
        final List<ClickColumns> out = new ArrayList<>(clicks.size());
        for (final ClickRow click : clicks) {
            final ClickColumns columns = new ClickColumns(click);
            if (columns.targetValid()) out.add(columns);
        }
        return out;
    }

    /** The heading in degrees toward the aim's relative position. */
    static double desired(final TickRow row) {
        // A relative x of -1 with z of 0 gives atan2(1, 0), which is 90 degrees. An x of 0 with z
        // of 1 gives 0.
        return AngleUnits.degrees(Math.atan2(-row.aim().relative().x(), row.aim().relative().z()));
    }

    private static double bit(final boolean value) {
        return value ? 1.0 : 0.0;
    }

    private static void toSingle(final double[] source, final float[] destination) {
        for (int i = 0; i < source.length; i++) {
            // NaN and both infinities become 0f. A destination shorter than the source throws an
            // out-of-bounds exception.
            destination[i] = Double.isFinite(source[i]) ? (float) source[i] : 0f;
        }
    }
}
