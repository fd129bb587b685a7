/*
 * Turns each tick's aim reading into six aim signals taken from sliding tables. observe compares
 * the tick with the previous one to decide whether it is on the same target, on aim, settled or
 * wandering. It then appends one row to each of three SlidingTables, with NaN wherever a condition
 * fails, and derives the readout from table averages. A LastAppended value carries the previous
 * tick and a three-bit steadiness history between calls. forgetShortTerm restarts the stretch but
 * keeps the 600-row lifetime table, which serves as the player's own baseline.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.numeric.AngleWrap;

public final class AimAssistTrace {
    private static final int CLOSE_RANGE_ROWS = 60;
    private static final int RELEASE_ROWS = 120;
    private static final int LIFETIME_ROWS = 600;
    private static final int CLOSE_QUORUM = 12;
    private static final int SETTLED_QUORUM = 20;
    private static final int RELEASE_QUORUM = 3;
    /**
     * Between 2.0 and 2.5 degrees lies a dead band: offsets of 2.2 yaw and 1.0 pitch make a tick
     * neither on aim nor wandering, so it feeds neither the aim columns nor the lifetime table.
     */
    private static final double ON_AIM_DEGREES = 2.0;
    private static final double OFF_AIM_DEGREES = 2.5;
    private static final int FAR_CHANGE = 0;
    private static final int FAR_SIZE = 1;

    private final SlidingTable closeRange = new SlidingTable(CLOSE_RANGE_ROWS, CloseRangeColumn.COUNT);
    private final SlidingTable releases = new SlidingTable(RELEASE_ROWS, 1);
    private final SlidingTable lifetime = new SlidingTable(LIFETIME_ROWS, 2);
    private final double[] closeRangeScratch = new double[CloseRangeColumn.COUNT];
    private LastAppended last = LastAppended.BLANK;
    private long rowsInStretch;

    /**
     * Leaves lifetime and last in place; with rowsInStretch at zero, the hasLast and k checks in
     * observe keep last's stale fields out, and all three steady bits are replaced before k
     * reaches 3.
     */
    public void forgetShortTerm() {
        this.closeRange.empty();
        this.releases.empty();
        this.rowsInStretch = 0L;
    }

    AssistReadout observe(AssistReading reading) {
        long k = this.rowsInStretch;
        boolean hasLast = k >= 1L;
        double turn = reading.turn();
        boolean same = reading.bothValid() && hasLast && this.last.bothValid()
                && reading.sameTarget();
        boolean onAim = same && reading.within(ON_AIM_DEGREES);
        // Unlike same, this needs only the previous tick's target to be valid, not its turn.
        boolean steady = reading.bothValid() && hasLast && this.last.targetValid()
                && reading.sameTarget();
        boolean settled = steady && k >= 3L && this.last.steadyThreeInARow()
                && reading.within(ON_AIM_DEGREES);
        boolean wandering = steady && reading.beyond(OFF_AIM_DEGREES);
        // NaN on a stretch's first row, and every column derived from it stays NaN.
        double stepChange = hasLast ? Math.abs(turn - this.last.turn()) : Double.NaN;

        this.closeRange.append(closeRangeRow(reading, k, onAim, settled, stepChange));

        // Taken before this tick is appended, so the baseline compared in readout excludes the
        // current row.
        double lifetimeRatio = settledRatio(this.lifetime, FAR_CHANGE, FAR_SIZE);
        this.lifetime.append(wandering ? stepChange : Double.NaN,
                wandering ? Math.abs(turn) : Double.NaN);

        double viewYaw = AngleWrap.SHIFTED_REMAINDER.apply(reading.yaw() - reading.lead());
        double viewPitch = reading.pitch() - reading.verticalLead();
        double relativeMotion = relativeMotion(reading, same, viewYaw, viewPitch);
        boolean onBody = reading.crosshairOnBody() && reading.bothValid();
        boolean leftBody = !onBody && hasLast && this.last.onBody() && same;
        // Log ratio of this tick's relative motion to the last one, each offset by 0.1: 0.9 after
        // 0.0 gives log(1.0 / 0.1) ≈ 2.30. A NaN motion stays NaN.
        double growth = hasLast ? bounded(Math.log((relativeMotion + 0.1) / (this.last.relativeMotion() + 0.1)), -4.0, 4.0) : Double.NaN;
        this.releases.append(leftBody ? growth : Double.NaN);

        AssistReadout readout = readout(lifetimeRatio);

        this.last = new LastAppended(
                turn, this.last.turn(), reading.lead(), viewYaw, viewPitch,
                relativeMotion, reading.targetValid(), reading.bothValid(),
                onBody, this.last.steadyBitsWith(steady));
        this.rowsInStretch = this.rowsInStretch + 1L;
        return readout;
    }

    private double[] closeRangeRow(AssistReading reading, long k, boolean onAim,
                                   boolean settled, double stepChange) {
        double turn = reading.turn();
        double lag = onAim ? -this.last.lead() : Double.NaN;
        double turnValue = onAim ? turn : Double.NaN;
        double pull = onAim ? turn - this.last.turn() : Double.NaN;
        double[] row = this.closeRangeScratch;
        row[CloseRangeColumn.STEP_CHANGE.at()] = onAim ? stepChange : Double.NaN;
        row[CloseRangeColumn.STEP_SIZE.at()] = onAim ? Math.abs(turn) : Double.NaN;
        // Second difference of the turn: turns 3, 2, 0 (now, last, before) give |3 − 4 + 0| = 1.
        // Requiring k of at least 2 keeps turnBefore within the stretch.
        row[CloseRangeColumn.CURVATURE.at()] = onAim && k >= 2L
                ? Math.abs(turn - 2.0 * this.last.turn() + this.last.turnBefore()) : Double.NaN;
        row[CloseRangeColumn.TURN.at()] = turnValue;
        row[CloseRangeColumn.LAG.at()] = lag;
        // Products and squares are stored per row so linkage can form covariance and variances
        // from column means alone.
        row[CloseRangeColumn.TURN_TIMES_LAG.at()] = turnValue * lag;
        row[CloseRangeColumn.TURN_SQUARED.at()] = turnValue * turnValue;
        row[CloseRangeColumn.LAG_SQUARED.at()] = lag * lag;
        row[CloseRangeColumn.PULL.at()] = pull;
        row[CloseRangeColumn.PULL_TIMES_LAG.at()] = pull * lag;
        row[CloseRangeColumn.PULL_SQUARED.at()] = pull * pull;
        row[CloseRangeColumn.SETTLED_CHANGE.at()] = settled ? stepChange : Double.NaN;
        row[CloseRangeColumn.SETTLED_SIZE.at()] = settled ? Math.abs(turn) : Double.NaN;
        return row;
    }

    /**
     * Distance between this tick's turn and the change in lead-corrected view angles since the
     * last tick, over yaw and pitch together; NaN unless the target stayed the same.
     */
    private double relativeMotion(AssistReading reading, boolean same, double viewYaw, double viewPitch) {
        if (!same) {
            return Double.NaN;
        }
        double targetYaw = AngleWrap.SHIFTED_REMAINDER.apply(viewYaw - this.last.viewYaw());
        double targetPitch = viewPitch - this.last.viewPitch();
        if (Double.isNaN(targetYaw) || Double.isNaN(targetPitch)) {
            return Double.NaN;
        }
        return StrictMath.hypot(reading.turn() - targetYaw, reading.turnPitch() - targetPitch);
    }

    private AssistReadout readout(double lifetimeRatio) {
        // Mean step sizes under 0.1 are floored: a mean change of 0.5 over a size of 0.2 gives
        // roughness 2.5, while a size of 0.05 divides by 0.1 and gives 5.0.
        double scale = Math.max(closeMean(CloseRangeColumn.STEP_SIZE), 0.1);
        double roughness = bounded(closeMean(CloseRangeColumn.STEP_CHANGE) / scale, 0.0, 10.0);
        double curvature = bounded(closeMean(CloseRangeColumn.CURVATURE) / scale, 0.0, 10.0);
        double control = linkage(CloseRangeColumn.TURN,
                CloseRangeColumn.TURN_TIMES_LAG, CloseRangeColumn.TURN_SQUARED);
        double pull = linkage(CloseRangeColumn.PULL,
                CloseRangeColumn.PULL_TIMES_LAG, CloseRangeColumn.PULL_SQUARED);
        double settledRatio = settledRatio(this.closeRange,
                CloseRangeColumn.SETTLED_CHANGE.at(), CloseRangeColumn.SETTLED_SIZE.at());
        // Compares the recent settled ratio with the lifetime wandering ratio: 0.45 against 0.95
        // gives log(0.5 / 1.0) ≈ −0.69.
        double personal = bounded(Math.log((settledRatio + 0.05) / (lifetimeRatio + 0.05)),
                -4.0, 4.0);
        double release = this.releases.average(0, RELEASE_QUORUM);
        return AssistReadout.of(roughness, curvature, control, pull, personal, release);
    }

    /**
     * Pearson correlation of a motion column with the lag column, computed as E[xy] − E[x]E[y]
     * over the root of both variances, each floored at 1e-8, and clamped to [−1, 1].
     */
    private double linkage(CloseRangeColumn motion, CloseRangeColumn crossed,
                           CloseRangeColumn motionSquared) {
        double motionMean = closeMean(motion);
        double lagMean = closeMean(CloseRangeColumn.LAG);
        double covariance = closeMean(crossed) - motionMean * lagMean;
        double motionSpread = Math.max(closeMean(motionSquared) - motionMean * motionMean, 1.0e-8);
        double lagSpread = Math.max(closeMean(CloseRangeColumn.LAG_SQUARED) - lagMean * lagMean, 1.0e-8);
        return bounded(covariance / Math.sqrt(motionSpread * lagSpread), -1.0, 1.0);
    }

    private double closeMean(CloseRangeColumn column) {
        return this.closeRange.average(column.at(), CLOSE_QUORUM);
    }

    private static double settledRatio(SlidingTable table, int change, int size) {
        return table.average(change, SETTLED_QUORUM) / Math.max(table.average(size, SETTLED_QUORUM), 0.1);
    }

    /**
     * NaN passes through unchanged, since Math.min and Math.max return NaN if either argument is
     * NaN.
     */
    private static double bounded(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }
}
