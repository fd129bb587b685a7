/*
 * Decodes each passing packet through the inbound or outbound decoder tables and hands the result
 * to listeners registered by signal class. Registering adds the listener to a per-class
 * copy-on-write list and returns a handle that removes that same listener object. On receive,
 * every decoder entry for the packet type is tried; on send, at most one is. Each path decodes
 * only when someone listens for what that entry produces. Failures in decoding or in a listener
 * are recorded against the packet type instead of escaping.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.libs.packetevents.api.event.PacketListener;
import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.netty.buffer.ByteBufHelper;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.packet.InboundListener;
import italy.mlsac.net.packet.InboundPacket;
import italy.mlsac.net.packet.OutboundListener;
import italy.mlsac.net.packet.OutboundPacket;
import italy.mlsac.net.packet.Registration;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

/**
 * Decodes packets as they pass and hands the result to the listeners registered
 * for the type it decodes to.
 */
final class OrderedDispatch implements PacketListener {

    private final InboundDecoders inboundDecoders;
    private final OutboundDecoders outboundDecoders;
    private final PacketFaultLog faults;
    private final LongSupplier receiveClock;
    /**
     * A bucket is created on first registration and never removed, so an emptied bucket stays in
     * the map; that is why dispatch checks isEmpty as well as null.
     */
    private final Map<Class<?>, List<InboundListener<InboundPacket>>> inbound = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<OutboundListener<OutboundPacket>>> outbound = new ConcurrentHashMap<>();

    OrderedDispatch(InboundDecoders inboundDecoders, OutboundDecoders outboundDecoders,
                    PacketFaultLog faults, LongSupplier receiveClock) {
        this.inboundDecoders = inboundDecoders;
        this.outboundDecoders = outboundDecoders;
        this.faults = faults;
        this.receiveClock = receiveClock;
    }

    // The cast is unchecked but safe: listeners are keyed by the class a decoder
    // produces, so a listener is only ever handed the type it registered for.
    @SuppressWarnings("unchecked")
    <P extends InboundPacket> Registration addInbound(Class<P> type, InboundListener<P> listener) {
        InboundListener<InboundPacket> erased = (InboundListener<InboundPacket>) listener;
        List<InboundListener<InboundPacket>> bucket =
            this.inbound.computeIfAbsent(type, ignored -> new CopyOnWriteArrayList<>());
        // The copy-on-write list lets dispatch iterate a snapshot while another thread registers
        // or removes listeners.
        bucket.add(erased);
        // Removes only the first matching occurrence, so a listener added twice needs two
        // removals.
        return () -> bucket.remove(erased);
    }

    @SuppressWarnings("unchecked")
    <P extends OutboundPacket> Registration addOutbound(Class<P> type, OutboundListener<P> listener) {
        OutboundListener<OutboundPacket> erased = (OutboundListener<OutboundPacket>) listener;
        List<OutboundListener<OutboundPacket>> bucket =
            this.outbound.computeIfAbsent(type, ignored -> new CopyOnWriteArrayList<>());
        bucket.add(erased);
        return () -> bucket.remove(erased);
    }

    @Override public void onPacketReceive(PacketReceiveEvent event) {
        List<InboundDecoders.Entry> decoders = this.inboundDecoders.entriesFor(event.getPacketType());
        // Returning before the player is resolved means a packet type with no decoders costs only
        // one map lookup.
        if (decoders.isEmpty()) return;

        UUID player = playerOf(event.getUser());
        if (player == null) {
            DebugTally.count("drop.packet-without-player");
            return;
        }

        // Read once per packet, so every decoder and listener for this packet sees the same
        // receive time.
        long receivedAtNanos = this.receiveClock.getAsLong();
        for (InboundDecoders.Entry entry : decoders) {
            List<InboundListener<InboundPacket>> listeners = this.inbound.get(entry.produces());
            // Skipping entries with no listeners avoids decoding output that nobody asked for.
            if (listeners == null || listeners.isEmpty()) continue;
            deliver(event, player, receivedAtNanos, entry, listeners);
        }
    }

    private void deliver(PacketReceiveEvent event, UUID player, long receivedAtNanos,
                         InboundDecoders.Entry entry, List<InboundListener<InboundPacket>> listeners) {
        // Reading a field from the buffer advances the reader index, and other
        // listeners still need the packet intact, so leave it where it started.
        Object buffer = event.getByteBuf();
        int readerIndex = ByteBufHelper.readerIndex(buffer);
        try {
            Optional<InboundPacket> decoded = entry.decoder().decode(event, player, receivedAtNanos);
            // Restored before any listener runs, so listeners and later decoders start from the
            // original buffer position.
            ByteBufHelper.readerIndex(buffer, readerIndex);
            if (decoded.isEmpty()) return;

            PeInboundContext<InboundPacket> context = new PeInboundContext<>(event, decoded.get());
            for (InboundListener<InboundPacket> listener : listeners) listener.on(context);
        } catch (RuntimeException fault) {
            ByteBufHelper.readerIndex(buffer, readerIndex);
            this.faults.record(String.valueOf(event.getPacketType()), fault);
        }
    }

    @Override public void onPacketSend(PacketSendEvent event) {
        OutboundDecoders.Entry entry = this.outboundDecoders.entryFor(event.getPacketType());
        if (entry == null) return;
        List<OutboundListener<OutboundPacket>> listeners = this.outbound.get(entry.produces());
        if (listeners == null || listeners.isEmpty()) return;

        UUID viewer = playerOf(event.getUser());
        // Unlike receive, a missing viewer is dropped without being tallied.
        if (viewer == null) return;

        try {
            // The outbound decoder's result is used directly, with no empty case, and the buffer
            // position is neither saved nor restored here.
            PeOutboundContext<OutboundPacket> context =
                new PeOutboundContext<>(event, entry.decoder().decode(event, viewer));
            for (OutboundListener<OutboundPacket> listener : listeners) listener.on(context);
        } catch (RuntimeException fault) {
            this.faults.record(String.valueOf(event.getPacketType()), fault);
        }
    }

    private static UUID playerOf(User user) {
        return user == null ? null : user.getUUID();
    }
}
