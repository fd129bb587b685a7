package italy.mlsac.net.pipeline.ultra;

/**
 * Rolling strike summaries: the turn kick at attacks, the attack-versus-open aim error ratio,
 * and short and long on-body hold shares.
 */
public final class StrikeTrace {

    /**
     * All lengths count rows, and each observe call adds one row.
     */
    private static final int CALM_ROWS = 60;
    private static final int CALM_QUORUM = 12;
    private static final int KICK_ROWS = 2000;
    private static final int KICK_QUORUM = 3;
    private static final int ERROR_ROWS = 600;
    private static final int ATTACK_ERROR_QUORUM = 3;
    private static final int OPEN_ERROR_QUORUM = 20;
    private static final int SHORT_HOLD_ROWS = 200;
    private static final int LONG_HOLD_ROWS = 600;
    private static final int HOLD_QUORUM = 20;
    private static final double KICK_FLOOR = 0.1;
    private static final double ERROR_FLOOR = 0.05;
    private static final double LOG_LIMIT = 4.0;
    private static final int AT_ATTACK = 0;
    private static final int IN_THE_OPEN = 1;

    private final SlidingTable calm = new SlidingTable(CALM_ROWS, 1);
    private final SlidingTable kicks = new SlidingTable(KICK_ROWS, 1);
    private final SlidingTable errors = new SlidingTable(ERROR_ROWS, 2);
    private final SlidingTable shortHold = new SlidingTable(SHORT_HOLD_ROWS, 1);
    private final SlidingTable longHold = new SlidingTable(LONG_HOLD_ROWS, 1);

    // The previous tick's turn magnitude; the turn peak takes the present one of this and the
    // current turn.
    private double lastMotion = Double.NaN;

    /**
     * Also drops the previous turn, so the next peak has no earlier tick to compare against.
     */
    public void forgetShortTerm() {
        calm.empty();
        kicks.empty();
        errors.empty();
        shortHold.empty();
        longHold.empty();
        lastMotion = Double.NaN;
    }

    StrikeReadout observe(StrikeReading reading) {
        double motion = reading.motion();
        double turnPeak = presentMax(motion, lastMotion);
        // Read before appending, so the baseline excludes this tick. It stays NaN until 12 valid
        // turns sit in the last 60 rows.
        double calmMean = calm.average(AT_ATTACK, CALM_QUORUM);
        // With a peak of 2.0 and a calm mean of 0.3: log(2.1 / 0.4) ≈ 1.66. The floor keeps a zero
        // turn from giving log 0 or a division by zero.
        double kick = bounded(Math.log((turnPeak + KICK_FLOOR) / (calmMean + KICK_FLOOR)));
        calm.append(motion);
        lastMotion = motion;

        // Aim error goes to the attack column on an attack at a valid target, to the open
        // column with a valid target and no attack, and is skipped otherwise.
        boolean onTarget = reading.attackOnTarget();
        // Only attack ticks contribute, and 3 of them within 2000 rows are enough.
        kicks.append(onTarget ? kick : Double.NaN);

        double aimError = reading.aimError();
        errors.append(
                onTarget ? aimError : Double.NaN,
                (reading.targetValid() && !onTarget) ? aimError : Double.NaN);

        double hit = reading.onBody();
        // onBody is NaN without a target, so the hold shares cover only targeted ticks. The mean
        // of 1s and 0s is the on-body share.
        shortHold.append(hit);
        longHold.append(hit);

        double atAttack = errors.average(AT_ATTACK, ATTACK_ERROR_QUORUM);
        double openCrosshair = errors.average(IN_THE_OPEN, OPEN_ERROR_QUORUM);
        // If either side lacks its quorum (3 at attacks, 20 in the open), the ratio is NaN. Means
        // of 0.25 and 0.05 give log(0.3 / 0.1) ≈ 1.10.
        double errorRatio = bounded(Math.log((atAttack + ERROR_FLOOR) / (openCrosshair + ERROR_FLOOR)));

        return StrikeReadout.of(
                kicks.average(AT_ATTACK, KICK_QUORUM),
                errorRatio,
                shortHold.average(AT_ATTACK, HOLD_QUORUM),
                longHold.average(AT_ATTACK, HOLD_QUORUM));
    }

    /**
     * NaN only when both turns are NaN.
     */
    private static double presentMax(double thisTurn, double lastTurn) {
        if (Double.isNaN(thisTurn)) {
            return lastTurn;
        }
        if (Double.isNaN(lastTurn)) {
            return thisTurn;
        }
        return Math.max(thisTurn, lastTurn);
    }

    /**
     * NaN passes through, since Math.max and Math.min return NaN for a NaN argument.
     */
    private static double bounded(double value) {
        return Math.max(-LOG_LIMIT, Math.min(LOG_LIMIT, value));
    }
}
