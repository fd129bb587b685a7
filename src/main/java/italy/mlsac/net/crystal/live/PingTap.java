/*
 * Timestamps transaction pings and their pongs into the matching player's session event recorder.
 * start registers an outbound observer for pings and an inbound observer for pongs on the packet
 * layer, and stop unregisters both. A ping's queue time is read when the packet is seen, and its
 * write time after it is sent; a pong's receive time is read when it arrives. All three come from
 * the injected clock. Only ping ids that ViewedBodies owns, and only players with a session, are
 * recorded.
 */
package italy.mlsac.net.crystal.live;

import italy.mlsac.net.crystal.events.EventRecorder;
import italy.mlsac.net.crystal.session.CrystalSession;
import italy.mlsac.net.crystal.session.CrystalSessions;
import italy.mlsac.net.detection.ViewedBodies;
import italy.mlsac.net.packet.InboundContext;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.OutboundContext;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PongPacket;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.packet.TransactionPingPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.LongSupplier;

public final class PingTap {

    private final PacketLayer packets;
    private final CrystalSessions sessions;
    private final ViewedBodies bodies;
    private final LongSupplier clock;

    private final List<Registration> registrations = new ArrayList<>();

    public PingTap(PacketLayer packets, CrystalSessions sessions,
                   ViewedBodies bodies, LongSupplier clock) {
        this.packets = packets;
        this.sessions = sessions;
        this.bodies = bodies;
        this.clock = clock;
    }

    public synchronized void start() {
        // Non-empty registrations mean the tap has already started, so repeated calls do not
        // register twice.
        if (!registrations.isEmpty()) return;
        registrations.add(packets.onOutbound(TransactionPingPacket.class,
                ListenerOrder.OBSERVE, this::queued));
        registrations.add(packets.onInbound(PongPacket.class,
                ListenerOrder.OBSERVE, this::answered));
    }

    public synchronized void stop() {
        // Clearing after unregistering lets a later start register again.
        registrations.forEach(Registration::unregister);
        registrations.clear();
    }

    void queued(OutboundContext<TransactionPingPacket> context) {
        // Cancelled pings are skipped since they are never written.
        if (context.cancelled()) return;
        TransactionPingPacket ping = context.packet();
        EventRecorder events = recorder(ping.viewer(), ping.id());
        if (events == null) return;
        int id = ping.id();
        events.pingQueued(id, clock.getAsLong());
        // Runs after the packet is sent. The recorder and id are captured here, so the write time
        // goes to the recorder found at queue time.
        context.afterSend(() -> events.pingWritten(id, clock.getAsLong()));
    }

    void answered(InboundContext<PongPacket> context) {
        PongPacket pong = context.packet();
        EventRecorder events = recorder(pong.player(), pong.id());
        if (events != null) events.pongReceived(pong.id(), clock.getAsLong());
    }

    /**
     * Returns null for ping ids that ViewedBodies does not own, or for players without a session,
     * so both callers record nothing in those cases.
     */
    private EventRecorder recorder(UUID player, int id) {
        if (!bodies.ownsPing(id)) return null;
        CrystalSession session = sessions.getSession(player);
        return session == null ? null : session.events();
    }
}
