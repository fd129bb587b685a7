package italy.mlsac.net.suppression.damage;

/**
 * What the suppression did with one damage event.
 */
public enum DamageOutcome {

    /** No applicable change. */
    UNCHANGED,

    /** Cancelled outright as a virtual miss. */
    MISSED,

    /** Scaled to the target damage by the scaler. */
    SCALED,

    /** An applicable multiplier the event could not be scaled to, left as is. */
    LEFT_AS_IS
}
