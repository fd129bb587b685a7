package italy.mlsac.net.suppression.lag.runtime;

/**
 * Whether a suspect is engaged in a fight right now, per lag's own notion of
 * it (see {@link CombatLedger}).
 */
public enum CombatStatus {
    /**
     * LagTicker computes this once per tick, and every effect shares it.
     */
    IN_COMBAT,
    CALM
}
