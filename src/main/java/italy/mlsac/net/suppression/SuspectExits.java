package italy.mlsac.net.suppression;

import italy.mlsac.net.suppression.execution.PunishmentCooldown;
import italy.mlsac.net.suppression.lag.LagLevelSource;
import italy.mlsac.net.suppression.lag.runtime.CombatLedger;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.standing.SuspectStanding;

import java.util.UUID;

/**
 * Releases a suspect's per-suspect state when they leave, so nothing persists
 * for a player who is gone.
 */
public final class SuspectExits {

    private final LagRuntimes<?> lag;
    private final LagLevelSource levels;
    private final CombatLedger combat;
    private final SuspectStanding standing;
    private final PunishmentCooldown cooldown;

    public SuspectExits(final LagRuntimes<?> lag, final LagLevelSource levels,
            final CombatLedger combat, final SuspectStanding standing,
            final PunishmentCooldown cooldown) {
        this.lag = lag;
        this.levels = levels;
        this.combat = combat;
        this.standing = standing;
        this.cooldown = cooldown;
    }

    /** A suspect quit: free what tracked them. */
    void quit(final UUID suspectId) {
        // Every per-suspect store releases its entry here. A store left out would keep state for a
        // player who is gone.
        this.lag.quit(suspectId);
        this.combat.forget(suspectId);
        this.standing.forget(suspectId);
        this.cooldown.forget(suspectId);
    }

    /** One sweep beat: retire the lag runtimes that have gone idle. */
    void sweepIdle() {
        // Only runtimes judged idle are retired. The level source is handed in for that judgement
        // on each beat.
        this.lag.retireIdle(this.levels);
    }

    /** Teardown: free the state of every suspect. */
    void freeEverySuspect() {
        // Unlike quit, this discards every lag runtime and clears each store outright rather than
        // removing one suspect's entry.
        this.lag.discardAll();
        this.combat.clear();
        this.standing.clear();
        this.cooldown.clear();
    }
}
