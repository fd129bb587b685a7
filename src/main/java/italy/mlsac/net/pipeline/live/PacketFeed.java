package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.packet.AttackPacket;
import italy.mlsac.net.packet.ClientTickEndPacket;
import italy.mlsac.net.packet.EntityDestroyPacket;
import italy.mlsac.net.packet.EntityMovePacket;
import italy.mlsac.net.packet.EntitySpawnPacket;
import italy.mlsac.net.packet.HeldSlotPacket;
import italy.mlsac.net.packet.InboundContext;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.MovementPacket;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PlayerPositionPacket;
import italy.mlsac.net.packet.PongPacket;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.packet.SwingPacket;
import italy.mlsac.net.packet.TeleportConfirmPacket;
import italy.mlsac.net.packet.TransactionPingPacket;
import italy.mlsac.net.packet.ViewResetPacket;
import italy.mlsac.net.pipeline.compensation.EntityMove;
import italy.mlsac.net.pipeline.engine.PipelineInput;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.input.TickEndPacket;
import italy.mlsac.net.player.PlayerLeft;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays packets into the pipeline. Listeners are registered at
 * start and unregistered at stop.
 */
public final class PacketFeed {

    /**
     * The packet layer the listeners register on.
     */
    private final PacketLayer packets;

    /**
     * The pipeline the packets feed.
     */
    private final PipelineInput pipeline;

    /**
     * One registration per listener, unregistered on [#stop].
     */
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Teleport correlation, timed off System.nanoTime.
     */
    private final TeleportReceipts teleports = new TeleportReceipts(System::nanoTime);

    /**
     * The bus player departures arrive on; null in standalone wiring.
     */
    private final EventBus bus;

    /**
     * The departure subscription, held from start to stop.
     */
    private Subscription departure;

    /**
     * Standalone wiring: no bus, so departures do not clear teleports.
     *
     * @param packets the packet layer the listeners register on
     * @param pipeline the pipeline the packets feed
     */
    public PacketFeed(PacketLayer packets, PipelineInput pipeline) {
        // With no bus, a departed player's pending teleports are dropped only by a view reset or
        // by stop.
        this(packets, pipeline, null);
    }

    /**
     * @param packets the packet layer the listeners register on
     * @param pipeline the pipeline the packets feed
     * @param bus the bus whose player departures clear pending teleports,
     *            null standalone
     */
    public PacketFeed(PacketLayer packets, PipelineInput pipeline, EventBus bus) {
        this.packets = packets;
        this.pipeline = pipeline;
        this.bus = bus;
    }

    /**
     * Registers the packet listeners.
     */
    public void start() {
        // With a bus, departures clear that player's teleport receipts. A null bus skips the
        // subscription, so departure stays null.
        if (bus != null) {
            departure = bus.subscribe(PlayerLeft.class, left -> teleports.forget(left.player()));
        }

        // Inbound listeners register LATE, outbound ones OBSERVE.
        registrations.add(packets.onInbound(MovementPacket.class, ListenerOrder.LATE, this::movement));
        registrations.add(packets.onInbound(ClientTickEndPacket.class, ListenerOrder.LATE, this::clientTickEnded));
        // A non-cancelled confirm matching a sent teleport is passed on.
        registrations.add(packets.onInbound(TeleportConfirmPacket.class, ListenerOrder.LATE, context -> {
            var packet = context.packet();
            // The cancelled check runs first, so accept is never called for a cancelled confirm. A
            // confirm whose warp sequence matches no recorded send is not forwarded.
            if (!context.cancelled() && teleports.accept(packet.player(), packet.warpSequence())) {
                pipeline.teleportConfirmed(packet.player());
            }
        }));
        // A teleport is recorded only once it has actually been sent.
        registrations.add(packets.onOutbound(PlayerPositionPacket.class, ListenerOrder.OBSERVE, context -> {
            if (!context.cancelled()) {
                var packet = context.packet();
                // The packet is read now and captured by the callback, so the receipt uses this
                // packet's viewer and id.
                context.afterSend(() -> teleports.sent(packet.viewer(), packet.teleportId()));
            }
        }));
        registrations.add(packets.onInbound(SwingPacket.class, ListenerOrder.LATE, this::swing));
        registrations.add(packets.onInbound(HeldSlotPacket.class, ListenerOrder.LATE, context -> {
            int slot = context.packet().slot();
            // Only slots 0 to 8, the nine hotbar slots, count. For example, -1 or 9 is ignored, as
            // is any cancelled change.
            if (!context.cancelled() && slot >= 0 && slot <= 8) {
                pipeline.slotChanged(context.packet().player());
            }
        }));
        registrations.add(packets.onInbound(AttackPacket.class, ListenerOrder.LATE, this::attack));
        registrations.add(packets.onInbound(PongPacket.class, ListenerOrder.LATE, this::pong));

        // Outbound observations
        registrations.add(packets.onOutbound(TransactionPingPacket.class, ListenerOrder.OBSERVE, context -> {
            // Cancelled pings are never sent, so only sent ones are recorded
            if (!context.cancelled()) {
                context.afterSend(() -> pipeline.pingWritten(
                        context.packet().viewer(),
                        context.packet().id()));
            }
        }));
        registrations.add(packets.onOutbound(EntitySpawnPacket.class, ListenerOrder.OBSERVE, context -> {
            var spawn = context.packet();
            // Only player entities are tracked, and spawns of any other entity are ignored.
            if (spawn.playerEntity() && !context.cancelled()) {
                pipeline.entitySpawned(spawn.viewer(), spawn.entityNumber(),
                        new Vec3(spawn.x(), spawn.y(), spawn.z()));
            }
        }));
        registrations.add(packets.onOutbound(EntityMovePacket.class, ListenerOrder.OBSERVE, context -> {
            var move = context.packet();
            if (!context.cancelled()) {
                // Relative and absolute moves both pass through. The kind records which one it is
                // and whether x, y and z carry a position.
                pipeline.entityMoved(move.viewer(), new EntityMove(move.entityNumber(),
                        move.kind().relative(), move.kind().carriesPosition(),
                        move.x(), move.y(), move.z()));
            }
        }));
        registrations.add(packets.onOutbound(EntityDestroyPacket.class, ListenerOrder.OBSERVE, context -> {
            if (!context.cancelled()) {
                pipeline.entitiesDestroyed(context.packet().viewer(),
                        context.packet().entityNumbers());
            }
        }));
        registrations.add(packets.onOutbound(ViewResetPacket.class, ListenerOrder.OBSERVE, context -> {
            if (!context.cancelled()) {
                // Pending teleports are dropped on a view reset
                teleports.forget(context.packet().viewer());
                pipeline.viewReset(context.packet().viewer());
            }
        }));
    }

    /**
     * Unregisters every listener and clears the teleport state.
     */
    public void stop() {
        // Unregister first, so no listener can record a teleport after the receipts are cleared
        // below.
        registrations.forEach(Registration::unregister);
        registrations.clear();
        // Null when standalone or when start never ran. It is set to null after cancelling, so a
        // second stop skips this.
        if (departure != null) {
            departure.cancel();
            departure = null;
        }
        teleports.clear();
    }

    /**
     * Feeds a movement packet, cancelled included, with its
     * cancellation flag.
     */
    private void movement(InboundContext<MovementPacket> context) {
        // Cancelled packets are still fed with their flag, so the pipeline sees every movement the
        // client sent.
        var packet = context.packet();
        pipeline.movement(new italy.mlsac.net.pipeline.input.MovementPacket(
                packet.player(), packet.receivedNanos(),
                packet.yaw(), packet.pitch(), packet.carriesRotation(),
                packet.x(), packet.y(), packet.z(),
                packet.carriesPosition(), packet.grounded(),
                context.cancelled()));
    }

    /**
     * Feeds a non-cancelled tick-end marker along with the player's
     * client version name, if known.
     */
    private void clientTickEnded(InboundContext<ClientTickEndPacket> context) {
        // A cancelled tick-end is dropped entirely, unlike movement and attack, which are passed
        // on flagged.
        if (context.cancelled()) {
            return;
        }
        var packet = context.packet();
        // The version is null when unknown, and the pipeline receives that null as is.
        String version = packets.clients().versionName(packet.player()).orElse(null);
        pipeline.clientTickEnd(new TickEndPacket(
                packet.player(), packet.receivedNanos(), version));
    }

    /**
     * Feeds a swing, cancelled or not.
     */
    private void swing(InboundContext<SwingPacket> context) {
        // No cancellation flag travels with a swing, so the pipeline cannot tell a cancelled swing
        // from one that was not cancelled.
        var packet = context.packet();
        pipeline.swing(new italy.mlsac.net.pipeline.input.SwingPacket(
                packet.player(), packet.receivedNanos(), packet.mainHand()));
    }

    /**
     * Feeds an attack with its cancellation flag.
     */
    private void attack(InboundContext<AttackPacket> context) {
        var packet = context.packet();
        pipeline.attack(new italy.mlsac.net.pipeline.input.AttackPacket(
                packet.player(), packet.receivedNanos(), packet.entityNumber(),
                context.cancelled()));
    }

    /**
     * Passes a non-cancelled pong to the pipeline and cancels it when
     * the pipeline claims its id.
     */
    private void pong(InboundContext<PongPacket> context) {
        // Pongs that are already cancelled are never offered to the pipeline.
        if (context.cancelled()) {
            return;
        }
        var packet = context.packet();
        // A claimed pong is cancelled so it goes no further. Pongs whose id is not claimed pass on
        // unchanged.
        if (pipeline.pong(packet.player(), packet.id())) {
            context.cancel();
        }
    }
}
