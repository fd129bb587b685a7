package italy.mlsac.net.suppression.server.bukkit.delay;

import italy.mlsac.net.packet.AttackPacket;
import italy.mlsac.net.packet.HeldPacket;
import italy.mlsac.net.packet.InboundContext;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.packet.SwingPacket;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.packet.DelayLag;
import italy.mlsac.net.suppression.lag.packet.HoldVerdict;
import italy.mlsac.net.suppression.lag.packet.PacketDisposition;
import italy.mlsac.net.suppression.lag.packet.PacketState;
import italy.mlsac.net.suppression.lag.runtime.CombatLedger;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.standing.EffectReadout;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.List;
import java.util.UUID;

/**
 * Holds a suspect's inbound attack and swing packets for the delay offence and arms the per-suspect release timer.
 */
public final class HitDelayGate {

    /**
     * Receive times are truncated to whole milliseconds. For example, 2_500_000 ns becomes 2 ms.
     */
    private static final long NANOS_PER_MILLI = 1_000_000L;

    private final PacketLayer packets;
    private final DelayLag<HeldPacket> delay;
    private final EffectReadout readout;
    private final LagRuntimes<HeldPacket> runtimes;
    private final CombatLedger combat;
    private final MonotonicClock clock;
    private final HeldRelease release;

    /**
     * Wires the packet layer, the delay effect, the readout, the per-suspect runtimes, the combat ledger, the clock,
     * and the release.
     */
    public HitDelayGate(
            PacketLayer packets,
            DelayLag<HeldPacket> delay,
            EffectReadout readout,
            LagRuntimes<HeldPacket> runtimes,
            CombatLedger combat,
            MonotonicClock clock,
            HeldRelease release) {
        this.packets = packets;
        this.delay = delay;
        this.readout = readout;
        this.runtimes = runtimes;
        this.combat = combat;
        this.clock = clock;
        this.release = release;
    }

    /**
     * Registers the inbound listeners for the attack and swing packets, returning their registration handles.
     */
    public List<Registration> register() {
        return List.of(
                packets.onInbound(AttackPacket.class, ListenerOrder.OBSERVE, this::attackSeen),
                packets.onInbound(SwingPacket.class, ListenerOrder.OBSERVE, this::swingSeen));
    }

    private void attackSeen(InboundContext<AttackPacket> context) {
        AttackPacket attack = context.packet();
        // The attack is recorded before the packet may be held.
        combat.attacked(attack.player(), clock.clockMillis());
        gate(context, attack.player(), attack.receivedNanos());
    }

    private void swingSeen(InboundContext<SwingPacket> context) {
        SwingPacket swing = context.packet();
        gate(context, swing.player(), swing.receivedNanos());
    }

    private void gate(InboundContext<?> context, UUID suspectId, long receivedNanos) {
        // A cancelled packet is left alone.
        if (context.cancelled() || !holding(suspectId)) {
            return;
        }
        // hold() is taken before the verdict, so a passed packet has to be replayed explicitly or
        // it would never reach the server.
        HeldPacket held = context.hold();
        HoldVerdict<HeldPacket> verdict =
                delay.onPacket(suspectId, held, receivedNanos / NANOS_PER_MILLI, PacketState.LIVE);
        // Packets that fell due with this one go out first, so older held packets precede a newly
        // passed one.
        release.replay(verdict.releaseNow());
        if (verdict.disposition() == PacketDisposition.PASS) {
            // Not held back: pass the packet on immediately.
            release.replay(List.of(held));
            return;
        }
        // The packet stays held until its due time; schedule the release.
        release.arm(suspectId);
    }

    private boolean holding(UUID suspectId) {
        // Holding continues while anything is still queued, even after DELAY ends. This keeps a
        // fresh packet from overtaking older held ones.
        return readout.lagLevels(suspectId).active(LagKind.DELAY)
                || runtimes.existing(suspectId).map(runtime -> runtime.heldPackets().hasQueued()).orElse(false);
    }
}
