/*
 * Sets up three packet listeners and a departure subscription in start, and stop removes them all
 * and empties the per-player state. Each position packet that is really sent records its teleport
 * id. An inbound confirm is checked against those recorded ids. Each tick end takes a token from
 * that player's bucket. When a player leaves, their receipts and bucket are dropped. All checks
 * run at observe order, so they see packets without changing them.
 */
package italy.mlsac.net.pipeline.integrity;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.detection.BadPacketKind;
import italy.mlsac.net.detection.BadPacketObserved;
import italy.mlsac.net.packet.ClientTickEndPacket;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PlayerPositionPacket;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.packet.TeleportConfirmPacket;
import italy.mlsac.net.pipeline.live.PlayerFacts;
import italy.mlsac.net.pipeline.live.TeleportReceipts;
import italy.mlsac.net.player.PlayerLeft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Publishes {@link BadPacketObserved} for teleport confirms whose id the server never sent and for
 * tick ends beyond the per-second budget once the burst allowance is spent. Bypassing and Bedrock
 * players are not watched. Packets are only observed, never cancelled.
 */
public final class PacketIntegrityGuard {

    private static final double NANOS_PER_SECOND = 1_000_000_000.0D;

    private final PacketLayer packets;
    private final EventBus bus;
    private final Supplier<BadPacketSettings> settings;
    private final PlayerFacts facts;
    private final ClientTickPace pace;
    private final LongSupplier nanos;
    private final TeleportReceipts teleports;
    /**
     * Created lazily on the player's first tick end and removed when they leave, so this map holds
     * only players seen since start.
     */
    private final Map<UUID, Bucket> tickEnds = new ConcurrentHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private Subscription departure;

    public PacketIntegrityGuard(PacketLayer packets, EventBus bus, Supplier<BadPacketSettings> settings,
                                PlayerFacts facts, ClientTickPace pace, LongSupplier nanos) {
        this.packets = packets;
        this.bus = bus;
        this.settings = settings;
        this.facts = facts;
        this.pace = pace;
        this.nanos = nanos;
        // Shares the guard's clock, so teleport receipts and tick-end refills measure time the
        // same way.
        this.teleports = new TeleportReceipts(nanos);
    }

    public void start() {
        departure = bus.subscribe(PlayerLeft.class, left -> {
            teleports.forget(left.player());
            tickEnds.remove(left.player());
        });
        registrations.add(packets.onOutbound(PlayerPositionPacket.class, ListenerOrder.OBSERVE, context -> {
            var packet = context.packet();
            if (!context.cancelled()) {
                // Recording only after the send, and only when no earlier listener cancelled the
                // packet, keeps ids the client never received out of the accepted set.
                context.afterSend(() -> teleports.sent(packet.viewer(), packet.teleportId()));
            }
        }));
        registrations.add(packets.onInbound(TeleportConfirmPacket.class, ListenerOrder.OBSERVE, context -> {
            var packet = context.packet();
            // A false answer means the confirmed id does not match a recorded teleport for this
            // player.
            if (!teleports.accept(packet.player(), packet.warpSequence())) {
                report(packet.player(), BadPacketKind.FORGED_TELEPORT_CONFIRM);
            }
        }));
        registrations.add(packets.onInbound(ClientTickEndPacket.class, ListenerOrder.OBSERVE, context -> {
            if (!withinBudget(context.packet().player())) {
                report(context.packet().player(), BadPacketKind.TICK_END_SPAM);
            }
        }));
    }

    /**
     * Safe to call when start never ran, since departure is null-checked and the lists are simply
     * empty.
     */
    public void stop() {
        registrations.forEach(Registration::unregister);
        registrations.clear();
        if (departure != null) {
            departure.cancel();
            departure = null;
        }
        teleports.clear();
        tickEnds.clear();
    }

    /** Takes one token from the player's bucket, which holds the burst and refills at the paced rate. */
    private boolean withinBudget(UUID player) {
        BadPacketSettings current = settings.get();
        long now = nanos.getAsLong();
        // A new bucket starts full at the burst size, so a joining player may send that many tick
        // ends at once before the rate applies.
        Bucket bucket = tickEnds.computeIfAbsent(player, id -> new Bucket(current.tickEndBurst(), now));
        // The map only guards lookup, so the lock keeps refill, check and take atomic for one
        // player's bucket.
        synchronized (bucket) {
            // The configured rate is set for 20 ticks per second and scaled by the pace; a rate of
            // 25 with a 40-tick pace gives 50 per second.
            double perSecond = current.tickEndsPerSecond() * pace.ticksPerSecond() / 20.0D;
            // Clamping negative elapsed time to zero keeps a backward clock from draining tokens;
            // half a second at 50 per second adds 25.
            double refill = Math.max(0L, now - bucket.refilledAt) / NANOS_PER_SECOND * perSecond;
            bucket.tokens = Math.min(current.tickEndBurst(), bucket.tokens + refill);
            bucket.refilledAt = now;
            // An over-budget packet costs nothing, so the bucket keeps refilling and the player
            // recovers at the paced rate.
            if (bucket.tokens < 1.0D) {
                return false;
            }
            bucket.tokens -= 1.0D;
            return true;
        }
    }

    /** A player's tick-end allowance: the tokens left and when it was last refilled. */
    private static final class Bucket {
        private double tokens;
        private long refilledAt;

        private Bucket(double tokens, long refilledAt) {
            this.tokens = tokens;
            this.refilledAt = refilledAt;
        }
    }

    private void report(UUID player, BadPacketKind kind) {
        // Exempt and Bedrock players are checked only here, so their buckets and receipts are
        // still kept, but nothing is published for them.
        if (!facts.exempt(player) && !facts.bedrock(player)) {
            bus.publish(new BadPacketObserved(player, kind));
        }
    }
}
