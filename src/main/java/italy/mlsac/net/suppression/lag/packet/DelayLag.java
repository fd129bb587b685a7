package italy.mlsac.net.suppression.lag.packet;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagLevel;
import italy.mlsac.net.suppression.lag.LagLevelSource;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.runtime.LagRuntime;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.server.LagExemptSuspects;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The delay effect: every inbound packet of a delayed suspect is held for a
 * freshly drawn interval before delivery, always behind the packets still
 * queued ahead of it.
 *
 * <p>One instance is shared by all delayed suspects; per-suspect queues live
 * in their {@link LagRuntime}s.
 */
public final class DelayLag<P> {

    private final LagLevelSource levels;
    private final LagExemptSuspects exemptions;
    private final LagRuntimes<P> runtimes;
    private final LagTable table;
    private final EngineRandom random;

    public DelayLag(LagLevelSource levels, LagExemptSuspects exemptions,
                    LagRuntimes<P> runtimes, LagTable table, EngineRandom random) {
        this.levels = levels;
        this.exemptions = exemptions;
        this.runtimes = runtimes;
        this.table = table;
        this.random = random;
    }

    /**
     * What an inbound packet becomes. A delayed suspect's packet is always
     * held, an exempt one always flushes its queue; anyone else may still have
     * packets queued from a lag that has already ended, in which case the
     * packet joins the queue so it cannot overtake what is ahead of it.
     */
    public HoldVerdict<P> onPacket(UUID suspectId, P packet, long receivedAt,
                                   PacketState state) {
        // A packet another plugin cancelled is passed on untouched and never queued, even while
        // this suspect has packets held.
        if (state == PacketState.CANCELLED_BY_OTHERS) {
            return HoldVerdict.pass();
        }
        // Exemption wins over an active delay level. The queue is flushed ahead of this packet, so
        // earlier packets still arrive first.
        if (exemptions.lagExempt(suspectId)) {
            return HoldVerdict.passAfter(releaseEverything(suspectId));
        }
        Optional<LagLevel> level = levels.lagLevels(suspectId).levelOf(LagKind.DELAY);
        if (level.isPresent()) {
            // runtimeOf creates the runtime if needed. The paths below use existing, so a suspect
            // that is not delayed gets no runtime here.
            HeldPackets<P> held = runtimes.runtimeOf(suspectId).heldPackets();
            // Each packet gets its own draw. holdDelayed raises the due time to the last queued
            // one, so a short draw cannot overtake.
            long hold = table.delay(level.get()).drawDelayMillis(random);
            return HoldVerdict.hold(held.holdDelayed(packet, receivedAt, hold));
        }
        // With no delay level, leftover packets from an ended lag keep this one behind them. It
        // takes the last packet's due time, not a new draw.
        Optional<LagRuntime<P>> runtime = runtimes.existing(suspectId);
        if (runtime.isPresent() && runtime.get().heldPackets().hasQueued()) {
            return HoldVerdict.hold(runtime.get().heldPackets().holdBehindQueue(packet));
        }
        return HoldVerdict.pass();
    }

    /**
     * Packets whose hold has elapsed, in arrival order. An exempt suspect's
     * queue is flushed regardless of what the clock says.
     */
    public List<P> releaseDue(UUID suspectId, long now) {
        if (exemptions.lagExempt(suspectId)) {
            return releaseEverything(suspectId);
        }
        // A suspect without a runtime has nothing held.
        return runtimes.existing(suspectId)
                .map(runtime -> runtime.heldPackets().releaseDue(now))
                .orElse(List.of());
    }

    private List<P> releaseEverything(UUID suspectId) {
        return runtimes.existing(suspectId)
                .map(runtime -> runtime.heldPackets().releaseAll())
                .orElse(List.of());
    }
}
