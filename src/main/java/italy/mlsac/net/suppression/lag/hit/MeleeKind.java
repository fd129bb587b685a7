package italy.mlsac.net.suppression.lag.hit;

/**
 * The two melee contacts the engine judges: the main swing hit and the sweep on the same swing.
 */
public enum MeleeKind {

    /** The main swing hit: drives the miss judgment ({@link MissGate}). */
    MAIN_HIT,

    /** The sweep: it rides the swing, so it takes the main hit's verdict ({@link MissGate}). */
    SWEEP
}
