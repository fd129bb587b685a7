package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.lag.LagKind;

/**
 * One per-tick lag effect, driven by {@link LagTicker}: it gets a
 * {@link TickScene} per active tick, and {@link #onInactive} whenever its kind
 * is not active for the suspect.
 */
public interface TickLagEffect {

    /**
     * Chooses which entry of the suspect's LagLevels drives this effect. LagTicker looks it up
     * every tick.
     */
    LagKind kind();

    /** Called only while this effect's kind is active for the suspect. */
    void advanceTick(TickScene scene);

    /**
     * Called whenever this effect's kind is not active for the suspect.
     * Release anything the effect would otherwise leave dangling.
     */
    void onInactive(LagRuntime<?> runtime);
}
