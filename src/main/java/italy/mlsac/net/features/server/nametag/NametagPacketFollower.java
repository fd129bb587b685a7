package italy.mlsac.net.features.server.nametag;

import italy.mlsac.net.nametag.ClientStage;
import italy.mlsac.net.nametag.DestroyReaction;
import italy.mlsac.net.nametag.NametagDirector;
import italy.mlsac.net.nametag.NametagPacket;
import italy.mlsac.net.nametag.SuspectPose;
import italy.mlsac.net.nametag.ViewerSight;
import italy.mlsac.net.packet.EntityDestroyPacket;
import italy.mlsac.net.packet.EntityMetadataPacket;
import italy.mlsac.net.packet.EntityMovePacket;
import italy.mlsac.net.packet.EntitySpawnPacket;
import italy.mlsac.net.packet.InboundContext;
import italy.mlsac.net.packet.InboundListener;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.MoveKind;
import italy.mlsac.net.packet.MovementPacket;
import italy.mlsac.net.packet.OutboundContext;
import italy.mlsac.net.packet.OutboundListener;
import italy.mlsac.net.packet.OutboundPacket;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PassengersPacket;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.packet.ResetCause;
import italy.mlsac.net.packet.ViewResetPacket;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/**
 * Reads the packets the server itself sends and lets the director follow them.
 *
 * <p>Spawns, destroys, moves, poses and passenger changes on a viewer's connection are handed to
 * that viewer's {@link ViewerSight}; whatever it decides is written after the original packet,
 * or replaces the original when the sight rewrites it. The viewer's own movement is followed
 * from the inbound side.
 */
public final class NametagPacketFollower {

    private final Supplier<Optional<NametagDirector>> directors;

    private final NametagWire wire;

    private final WorkloadCounters counters;

    /**
     * Kept so deafen can undo exactly what listen added. Both methods hold the instance lock while
     * touching it.
     */
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * @param directors the currently registered director, empty while the hologram feature is off
     * @param wire      writes the hologram packets
     */
    public NametagPacketFollower(Supplier<Optional<NametagDirector>> directors, NametagWire wire) {
        this(directors, wire, new WorkloadCounters());
    }

    /**
     * @param directors the currently registered director, empty while the hologram feature is off
     * @param wire      writes the hologram packets
     * @param counters  meters what the listeners cost, when metering is on
     */
    public NametagPacketFollower(Supplier<Optional<NametagDirector>> directors, NametagWire wire, WorkloadCounters counters) {
        this.directors = directors;
        this.wire = wire;
        this.counters = counters;
    }

    /** Listens to the server's outgoing packets and the players' movement, at {@link ListenerOrder#OBSERVE}. */
    public synchronized void listen(PacketLayer packets) {
        this.registrations.add(packets.onOutbound(EntitySpawnPacket.class, ListenerOrder.OBSERVE, metered(this::spawned)));
        this.registrations.add(packets.onOutbound(EntityDestroyPacket.class, ListenerOrder.OBSERVE, metered(this::destroyed)));
        this.registrations.add(packets.onOutbound(ViewResetPacket.class, ListenerOrder.OBSERVE, metered(this::reset)));
        this.registrations.add(packets.onOutbound(EntityMovePacket.class, ListenerOrder.OBSERVE, metered(this::moved)));
        this.registrations.add(packets.onOutbound(EntityMetadataPacket.class, ListenerOrder.OBSERVE, metered(this::posed)));
        this.registrations.add(packets.onOutbound(PassengersPacket.class, ListenerOrder.OBSERVE, metered(this::mounted)));

        this.registrations.add(packets.onInbound(MovementPacket.class, ListenerOrder.OBSERVE, meteredInbound(this::walked)));
    }

    /** Inbound twin of {@link #metered}. */
    private InboundListener<MovementPacket> meteredInbound(InboundListener<MovementPacket> handler) {
        // The constant is checked once, when listen wraps the handler, not once per packet.
        if (!WorkloadCounters.METERING) {
            return handler;
        }

        return context -> {
            long start = System.nanoTime();

            try {
                handler.on(context);
            } finally {
                this.counters.hologramWork(System.nanoTime() - start);
            }
        };
    }

    /**
     * Wraps a handler so what it costs lands on the hologram work counter. With metering off the
     * handler itself is returned: no extra frame when nobody will ever read the number.
     */
    private <P extends italy.mlsac.net.packet.OutboundPacket> OutboundListener<P> metered(OutboundListener<P> handler) {
        // With metering off the handler runs with no timing around it.
        if (!WorkloadCounters.METERING) {
            return handler;
        }

        return context -> {
            long start = System.nanoTime();

            try {
                handler.on(context);
            } finally {
                this.counters.hologramWork(System.nanoTime() - start);
            }
        };
    }

    /** Stops listening. Idempotent. */
    public synchronized void deafen() {
        this.registrations.forEach(Registration::unregister);
        this.registrations.clear();
    }


    /** An entity spawns in the viewer's view: its stands spawn after it. */
    void spawned(OutboundContext<EntitySpawnPacket> origin) {
        EntitySpawnPacket spawn = origin.packet();

        ViewerSight sight = live(origin);
        if (sight == null) {
            return;
        }

        // The director is looked up again here. If it is gone by now, nothing is sent for this
        // spawn.
        this.directors.get().ifPresent(director -> sendAfter(
                origin,
                spawn.viewer(),
                sight.spawned(spawn.entityNumber(), spawn.x(), spawn.y(), spawn.z(), director.currentLook())
        ));
    }

    /** Entities leave the viewer's view: their stands leave with them. */
    void destroyed(OutboundContext<EntityDestroyPacket> origin) {
        EntityDestroyPacket destroy = origin.packet();

        ViewerSight sight = live(origin);
        if (sight == null) {
            return;
        }

        // when the sight asks for it, the destroy is replaced by one that also carries its numbers
        int[] numbers = destroy.entityNumbers();
        // The sight gets a boxed copy; the server's array stays as it was.
        DestroyReaction reaction = sight.destroyed(Arrays.stream(numbers).boxed().toList());

        if (reaction.rewritesPacket()) {
            // The server's numbers come first, then the appended ones. For example, a destroy of
            // [12, 40] with [901, 902] appended goes out as [12, 40, 901, 902].
            origin.replace(new EntityDestroyPacket(
                    destroy.viewer(),
                    IntStream.concat(
                            Arrays.stream(numbers),
                            reaction.idsToAppend().stream().mapToInt(Integer::intValue)
                    ).toArray()
            ));
        }

        // written after the server's own destroy
        sendAfter(origin, destroy.viewer(), reaction.packetsAfter());
    }

    /**
     * The viewer's view is reset: the sight learns whether the client is entering configuration
     * or is back in the world.
     */
    void reset(OutboundContext<ViewResetPacket> origin) {
        // Uses any rather than live, so a dormant sight still hears resets. Only a cancelled
        // packet or a missing sight skips it.
        ViewerSight sight = any(origin);
        if (sight == null) {
            return;
        }

        // Every cause other than CONFIGURATION_START counts as back in the world.
        sight.viewReset(origin.packet().cause() == ResetCause.CONFIGURATION_START ? ClientStage.CONFIGURING : ClientStage.IN_WORLD);
    }

    /** An entity moved in the viewer's view: the stands riding it move with it. */
    void moved(OutboundContext<EntityMovePacket> origin) {
        EntityMovePacket move = origin.packet();

        MoveKind kind = move.kind();
        // Moves whose kind carries no position are dropped before any sight lookup.
        if (!kind.carriesPosition()) {
            return;
        }

        ViewerSight sight = live(origin);
        if (sight == null) {
            return;
        }

        // A relative move passes deltas and an absolute one passes coordinates, each to the
        // matching sight method.
        sendAfter(
                origin,
                move.viewer(),
                kind.relative()
                        ? sight.movedBy(move.entityNumber(), move.x(), move.y(), move.z())
                        : sight.movedTo(move.entityNumber(), move.x(), move.y(), move.z())
        );
    }

    /** An entity's pose changed in the viewer's view (crouch, swim): the stands re-seat for it. */
    void posed(OutboundContext<EntityMetadataPacket> origin) {
        EntityMetadataPacket metadata = origin.packet();
        // Metadata without a pose is ignored before any sight lookup.
        if (metadata.pose().isEmpty()) {
            return;
        }

        SuspectPose pose = SuspectPose.fromGamePose(metadata.pose().get().name());

        ViewerSight sight = live(origin);
        if (sight == null) {
            return;
        }

        sendAfter(origin, metadata.viewer(), sight.posed(metadata.entityNumber(), pose));
    }

    /**
     * A mount's passengers change: when the sight rewrites the passenger list, the packet is
     * replaced with the rewritten one.
     */
    void mounted(OutboundContext<PassengersPacket> origin) {
        PassengersPacket packet = origin.packet();

        ViewerSight sight = live(origin);
        if (sight == null) {
            return;
        }

        // An empty result leaves the server's packet untouched.
        sight.passengers(packet.mountNumber(), Arrays.stream(packet.passengers()).boxed().toList())
                .ifPresent(passengers -> origin.replace(new PassengersPacket(
                        packet.viewer(),
                        packet.mountNumber(),
                        passengers.stream().mapToInt(Integer::intValue).toArray()
                )));
    }

    /**
     * The player's own movement, read inbound and mirrored to their own sight; moves without a
     * position and cancelled moves are ignored.
     */
    void walked(InboundContext<MovementPacket> origin) {
        MovementPacket move = origin.packet();

        // A move is skipped if it was cancelled before this listener or is cancelled in this
        // context.
        if (!move.carriesPosition() || move.cancelledEarlier() || origin.cancelled()) {
            return;
        }

        Optional<NametagDirector> director = this.directors.get();
        ViewerSight sight = director.isPresent() ? director.get().sightOrNull(move.player()) : null;
        if (sight == null || sight.dormant()) {
            return;
        }

        List<NametagPacket> packets = sight.ownMoved(move.x(), move.y(), move.z());
        if (!packets.isEmpty()) {
            // Written directly: on the inbound side there is no outgoing original for these
            // packets to follow.
            this.wire.send(move.player(), packets);
        }
    }

    /** The viewer's sight when there is one and it is not dormant, else null. */
    private ViewerSight live(OutboundContext<? extends italy.mlsac.net.packet.OutboundPacket> origin) {
        ViewerSight sight = any(origin);
        return sight == null || sight.dormant() ? null : sight;
    }

    /** The viewer's sight when there is one and the original was not cancelled, else null. */
    private ViewerSight any(OutboundContext<? extends italy.mlsac.net.packet.OutboundPacket> origin) {
        // A cancelled original is never sent, so nothing may follow it.
        if (origin.cancelled()) {
            return null;
        }

        Optional<NametagDirector> director = this.directors.get();

        return director.isPresent() ? director.get().sightOrNull(origin.packet().viewer()) : null;
    }

    /** Sends the follower packets after the original send, when there are any. */
    private void sendAfter(OutboundContext<?> origin, java.util.UUID viewer, List<NametagPacket> packets) {
        if (packets.isEmpty()) {
            return;
        }

        // Deferred, so the viewer receives these packets only after the original packet.
        origin.afterSend(() -> this.wire.send(viewer, packets));
    }

}
