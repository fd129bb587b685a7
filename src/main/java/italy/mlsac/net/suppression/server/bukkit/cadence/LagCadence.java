package italy.mlsac.net.suppression.server.bukkit.cadence;

import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.suppression.lag.runtime.LagTicker;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.Optional;
import java.util.UUID;

/**
 * Drives the {@link LagTicker} off the real cadence: every observed server tick advances all
 * roster members, and a watched player's own tick advances that player alone.
 */
public final class LagCadence {

    private final TickRoster roster;
    private final LagTicker ticker;
    private final LagSubjects subjects;
    private final MonotonicClock clock;

    public LagCadence(
            TickRoster roster, LagTicker ticker, LagSubjects subjects, MonotonicClock clock) {
        this.roster = roster;
        this.ticker = ticker;
        this.subjects = subjects;
        this.clock = clock;
    }

    /** Every roster member advances one server tick, in lockstep. */
    public void serverTicked(ServerTick tick) {
        // Iterates a copy of the roster, so members dropped or settled during the loop do not
        // disturb it.
        for (UUID member : roster.members()) advance(member, tick.tick());
    }

    /** Advances a player on their own tick, if the roster watches them. */
    public void playerTicked(PlayerTick tick) {
        // A player's own tick is ignored unless the roster watches them.
        if (roster.watches(tick.player())) advance(tick.player(), tick.tick());
    }

    private void advance(UUID player, long observedTick) {
        Optional<LagSubject> found = subjects.subjectOf(player);
        // A member with no subject left is removed from the roster instead of being ticked.
        if (found.isEmpty()) {
            roster.drop(player);
            return;
        }
        // One clock reading feeds both the frame and settle, so both judge the same instant.
        long nowMillis = clock.clockMillis();
        LagSubject subject = found.get();
        ticker.tick(player, subject.frame(nowMillis, observedTick), subject.actuator());
        // Settling runs after the tick, so the member stays for any tick that still needed work.
        roster.settle(player, nowMillis);
    }
}
