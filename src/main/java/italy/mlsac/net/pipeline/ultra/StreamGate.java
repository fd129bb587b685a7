/*
 * Decides per player whether Ultra handles them. The per-player switch is checked on every call.
 * The exemption, bedrock and region checks yield a verdict that is cached in a VerdictSlot and
 * reused for one second of monotonic time. Slots live in a concurrent map keyed by UUID; the
 * PlayerTurn overload also keeps the slot on the turn, so later calls skip the map. forget drops
 * the map entry.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.environment.DetectionSwitches;
import italy.mlsac.net.pipeline.environment.MonotonicClock;
import italy.mlsac.net.pipeline.environment.MonotonicPurpose;
import italy.mlsac.net.pipeline.environment.PlayerStanding;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides which players are handled by Ultra, caching the verdict so it is recomputed at most
 * once per player per second.
 */
final class StreamGate {

    /** How long a verdict is reused: one second. */
    private static final long VERDICT_NANOS = 1_000_000_000L;

    private final DetectionSwitches switches;
    private final PlayerStanding standing;
    private final MonotonicClock clock;
    /**
     * A slot is created on a player's first decision and removed only by forget; a turn that
     * already holds a slot keeps using it after removal.
     */
    private final Map<UUID, VerdictSlot> verdicts = new ConcurrentHashMap<>();

    StreamGate(DetectionSwitches switches, PlayerStanding standing, MonotonicClock clock) {
        this.switches = switches;
        this.standing = standing;
        this.clock = clock;
    }

    /**
     * Treats the player as not known online, so standing.valid must hold.
     */
    boolean passes(UUID player) {
        return passes(player, false);
    }

    /** A known-online player skips the validity check. */
    boolean passes(UUID player, boolean online) {
        // The switch is never cached, so turning Ultra off takes effect on the next call even
        // inside a live verdict.
        if (!switches.ultraEnabledFor(player) || !(online || standing.valid(player))) {
            return false;
        }
        // A missing slot reaches decide as null, and decide creates one.
        return decide(player, verdicts.get(player));
    }

    /** Keeps the player's verdict slot on the turn so later calls reuse it. */
    boolean passes(UUID player, PlayerTurn turn) {
        // This overload skips the validity check entirely.
        if (!switches.ultraEnabledFor(player)) {
            return false;
        }
        // The cast relies on the STREAM_GATE part holding only VerdictSlot instances.
        VerdictSlot slot = (VerdictSlot) turn.part(TurnPart.STREAM_GATE);
        if (slot == null) {
            slot = verdicts.computeIfAbsent(player, VerdictSlot::new);
            turn.keep(TurnPart.STREAM_GATE, slot);
        }
        return decide(player, slot);
    }

    private boolean decide(UUID player, VerdictSlot slot) {
        long now = clock.nanos(MonotonicPurpose.STREAM_GATE);
        Verdict last = slot == null ? null : slot.current;
        // Example: a verdict made at 5.0 s is reused through 5.999 s; at exactly 6.0 s the strict
        // comparison fails and it is recomputed.
        if (last != null && now - last.decidedAt() < VERDICT_NANOS) {
            return last.allowed();
        }
        // The first matching reason wins, in the order exemption, bedrock, region; that label also
        // names the counter, such as ultra.player-skipped.bedrock.
        String skip = standing.exempt(player) ? "bypass-permission"
                : standing.bedrock(player) ? "bedrock"
                : standing.zoneExcluded(player) ? "disabled-region" : null;
        boolean allowed = skip == null;
        if (!allowed) {
            DebugTally.count("ultra.player-skipped." + skip);
            DebugTally.trace(player, () -> "Ultra ignores the player: " + skip);
        }
        (slot != null ? slot : verdicts.computeIfAbsent(player, VerdictSlot::new))
                .current = new Verdict(allowed, now);
        return allowed;
    }

    /** Drops the player's cached verdict. */
    void forget(UUID player) {
        verdicts.remove(player);
    }

    private record Verdict(boolean allowed, long decidedAt) {
    }

    /** Holds one player's latest verdict. */
    private static final class VerdictSlot {
        /**
         * Volatile so a verdict written on one thread is seen on others; two racing decisions both
         * compute and the later write stays.
         */
        private volatile Verdict current;

        /**
         * The UUID is ignored; the parameter only lets VerdictSlot::new serve as the
         * computeIfAbsent factory.
         */
        VerdictSlot(UUID player) {
        }
    }
}
