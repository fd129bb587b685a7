package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.ActorGesture;
import italy.mlsac.net.banimation.ActorKind;
import italy.mlsac.net.banimation.ActorPose;
import italy.mlsac.net.banimation.Placement;
import italy.mlsac.net.banimation.Point;
import italy.mlsac.net.packet.MetadataEntry;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.packet.VirtualEntity;
import italy.mlsac.net.packet.VirtualEntityType;
import italy.mlsac.net.packet.VirtualPose;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the animation actors as virtual entities: the {@link ActorKind#WARDEN}
 * as a single mob, and the {@link ActorKind#DRONE} as a cluster of block
 * displays, plus fake block explosions.
 *
 * <p>State is keyed by the directed player's id, and each actor remembers its
 * viewers so moves and removals reach the same audience its spawn did.
 */
public final class FakeActors {

    /** The id the first drawn entity takes; every next one counts downward. */
    static final int FIRST_ID = 1_500_000_000;

    /** Index of the pose field in the entity metadata. */
    static final int POSE_INDEX = 6;

    /** Swing-arm gesture. */
    static final byte ATTACK_EVENT = 4;

    /** Tendril-shake gesture. */
    static final byte TENDRILS_EVENT = 61;

    /** Sonic-boom gesture. */
    static final byte SONIC_BOOM_EVENT = 62;

    /**
     * The furthest displacement per axis sent as a relative move; beyond it a
     * flight teleports instead.
     */
    static final double MAX_RELATIVE_MOVE = 7.9;

    /** Metadata indices of the block display fields used by the drone. */
    static final int INTERPOLATION_DELAY_INDEX = 8;
    static final int TRANSFORM_INTERPOLATION_INDEX = 9;
    static final int MOVE_INTERPOLATION_INDEX = 10;
    static final int TRANSLATION_INDEX = 11;
    static final int SCALE_INDEX = 12;
    static final int LEFT_ROTATION_INDEX = 13;
    static final int RIGHT_ROTATION_INDEX = 14;
    static final int BRIGHTNESS_INDEX = 16;
    static final int VIEW_RANGE_INDEX = 17;
    static final int BLOCK_STATE_INDEX = 23;
    /** Full sky and block light: the drone body is drawn lit regardless of its surroundings. */
    static final int FULL_BRIGHT = 0x00F000F0;

    /** The drone body's view range. */
    static final float DRONE_VIEW_RANGE = 3.0F;

    /** How many ticks a drone move is interpolated over. */
    static final int DRONE_MOVE_SMOOTHING_TICKS = 2;

    /** The propeller turn per move. */
    static final double PROPELLER_STEP = Math.toRadians(37.0);

    private final PacketSender sender;
    /**
     * One downward counter feeds both actors and blasts, so no two drawn entities share an id. It
     * is atomic because several calls may draw ids at once.
     */
    private final AtomicInteger next = new AtomicInteger(FIRST_ID);
    /**
     * At most one actor per directed player; a new spawn for the same id replaces the old one.
     */
    private final Map<UUID, Actor> actors = new ConcurrentHashMap<>();
    private final Map<UUID, FakeBlast> blasts = new ConcurrentHashMap<>();

    /**
     * @param sender the packet seam used to draw the actors
     */
    public FakeActors(PacketSender sender) {
        this.sender = sender;
    }

    /**
     * Draws {@code kind} for the directed player, replacing any actor that player
     * already has, at the staged placement and {@code pose}, for its viewers.
     *
     * @param victim the directed player the actor is staged against
     * @param kind the actor's look
     * @param at the staged placement
     * @param pose the pose it holds
     * @param viewers the clients it is drawn for
     */
    public void spawn(UUID victim, ActorKind kind, Placement at, ActorPose pose, List<UUID> viewers) {
        // The old actor is destroyed for its own viewers before the map entry is overwritten, so a
        // repeated spawn leaves no stale entities on those clients.
        remove(victim);
        if (kind == ActorKind.DRONE) {
            spawnDrone(victim, at, viewers);
            return;
        }
        // The viewer list is copied, so moves and removals reach exactly the clients that saw the
        // spawn, even if the caller's list changes later.
        Actor actor = new Actor(new int[]{next.getAndDecrement()}, kind, List.copyOf(viewers), at);
        actors.put(victim, actor);
        Point point = at.point();
        VirtualEntity entity = new VirtualEntity(actor.id(), UUID.randomUUID(),
                type(kind), point.x(), point.y(), point.z());
        for (UUID viewer : actor.viewers) {
            sender.spawnVirtualFacing(viewer, entity, at.yaw());
            // The pose goes out right after the spawn, in the same flush, so the mob never shows
            // up without it.
            sender.updateVirtualMetadata(viewer, actor.id(), List.of(pose(pose)));
            sender.flush(viewer);
        }
    }

    /**
     * Shows the actor of the directed player in a new {@code pose}, if one is
     * drawn (drones are ignored).
     *
     * @param victim the directed player
     * @param pose the pose to hold
     */
    public void pose(UUID victim, ActorPose pose) {
        Actor actor = actors.get(victim);
        if (actor == null || actor.kind == ActorKind.DRONE) {
            return;
        }
        for (UUID viewer : actor.viewers) {
            sender.updateVirtualMetadata(viewer, actor.id(), List.of(pose(pose)));
            sender.flush(viewer);
        }
    }

    /**
     * Moves the directed player's actor to the staged placement. A ground mob
     * keeps its height and only moves horizontally; a flying actor flies there.
     *
     * @param victim the directed player
     * @param to the staged placement
     */
    public void move(UUID victim, Placement to) {
        Actor actor = actors.get(victim);
        if (actor == null) {
            return;
        }
        // Flying kinds take the three-axis path with the teleport fallback; ground mobs take the
        // path below.
        if (actor.kind.flies()) {
            fly(actor, to);
            return;
        }
        Point from = actor.at.point();
        // The old height is kept, and it is also what gets stored. The next move therefore
        // measures its delta from the same plane, and the vertical delta sent is always 0.
        Point target = new Point(to.point().x(), from.y(), to.point().z());
        actor.at = new Placement(target, to.yaw(), to.pitch());
        boolean jump = Math.abs(target.x() - from.x()) > MAX_RELATIVE_MOVE
                || Math.abs(target.z() - from.z()) > MAX_RELATIVE_MOVE;
        for (UUID viewer : actor.viewers) {
            if (jump) {
                sender.teleportVirtualLooking(viewer, actor.id(), target.x(), target.y(),
                        target.z(), to.yaw(), to.pitch());
            } else {
                sender.moveVirtualFacing(viewer, actor.id(), target.x() - from.x(), 0.0,
                        target.z() - from.z(), to.yaw());
            }
            sender.flush(viewer);
        }
    }

    /**
     * Plays {@code gesture} on the directed player's actor, if one is drawn (a
     * drone has no gesture and is ignored).
     *
     * @param victim the directed player
     * @param gesture the gesture to play
     */
    public void gesture(UUID victim, ActorGesture gesture) {
        Actor actor = actors.get(victim);
        if (actor == null || actor.kind == ActorKind.DRONE) {
            return;
        }
        // The switch covers every gesture constant, so adding a constant without a mapping fails
        // to compile.
        byte event = switch (gesture) {
            case ATTACK -> ATTACK_EVENT;
            case SHAKE_TENDRILS -> TENDRILS_EVENT;
            case SONIC_BOOM -> SONIC_BOOM_EVENT;
        };
        for (UUID viewer : actor.viewers) {
            sender.playVirtualEvent(viewer, actor.id(), event);
            sender.flush(viewer);
        }
    }

    /**
     * Takes the directed player's actor away from its clients.
     *
     * @param victim the directed player
     */
    public void remove(UUID victim) {
        Actor actor = actors.remove(victim);
        if (actor == null) {
            return;
        }
        for (UUID viewer : actor.viewers) {
            // Each viewer gets its own copy of the ids, so nothing the sender does to the array
            // can change what the next viewer is sent or what the actor holds.
            sender.destroyVirtual(viewer, actor.ids.clone());
            sender.flush(viewer);
        }
    }

    /**
     * Draws the directed player's fake block explosion at {@code at}, replacing
     * any blast they already have, for their viewers.
     *
     * @param victim the directed player
     * @param at the explosion's center
     * @param viewers the clients that see it
     */
    public void blast(UUID victim, Point at, List<UUID> viewers) {
        removeBlast(victim);
        // The blast draws its ids from the same counter as the actors.
        FakeBlast blast = FakeBlast.random(at, List.copyOf(viewers), next, ThreadLocalRandom.current());
        blasts.put(victim, blast);
        blast.spawn(sender);
    }

    /**
     * Animates the directed player's blast to its {@code age}th tick, and forgets
     * it once the blast reports it is over.
     *
     * @param victim the directed player
     * @param age the animation tick being played
     */
    public void blastAged(UUID victim, int age) {
        FakeBlast blast = blasts.get(victim);
        if (blast == null) {
            return;
        }
        if (!blast.age(sender, age)) {
            // The two-argument remove drops only this blast. If a newer blast already replaced it
            // under the same player, that newer one stays.
            blasts.remove(victim, blast);
        }
    }

    /**
     * Takes the directed player's fake blast away from their clients.
     *
     * @param victim the directed player
     */
    public void removeBlast(UUID victim) {
        FakeBlast blast = blasts.remove(victim);
        if (blast != null) {
            blast.destroy(sender);
        }
    }

    /**
     * Draws the drone's body parts and its two blades as block displays for
     * every viewer.
     */
    private void spawnDrone(UUID victim, Placement at, List<UUID> viewers) {
        // Seventeen body parts plus two blades make 19 ids. Body parts fill the first 17 slots and
        // the blades the last two, which is the layout part() relies on.
        int count = DroneModel.PARTS.size() + 2;
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = next.getAndDecrement();
        }
        Actor actor = new Actor(ids, ActorKind.DRONE, List.copyOf(viewers), at);
        actors.put(victim, actor);
        Point point = at.point();
        for (UUID viewer : actor.viewers) {
            for (int i = 0; i < count; i++) {
                sender.spawnVirtualFacing(viewer, new VirtualEntity(ids[i], UUID.randomUUID(),
                        VirtualEntityType.BLOCK_DISPLAY, point.x(), point.y(), point.z()), at.yaw());
                // Every part spawns at the same anchor; the drone's shape comes only from each
                // part's transform metadata.
                sender.updateVirtualMetadata(viewer, ids[i], partMetadata(part(actor, i)));
            }
            // One flush per viewer, after all of that viewer's parts are queued.
            sender.flush(viewer);
        }
    }

    /**
     * Flies the drone to {@code to}: every part moves, or teleports when the
     * displacement exceeds {@link #MAX_RELATIVE_MOVE}, and the blades turn by
     * {@link #PROPELLER_STEP}.
     */
    private void fly(Actor actor, Placement to) {
        Point from = actor.at.point();
        Point target = to.point();
        actor.at = to;
        double dx = target.x() - from.x();
        double dy = target.y() - from.y();
        double dz = target.z() - from.z();
        // Any single axis past the limit makes every part teleport. A move with dx = 8.0 and dy =
        // dz = 0 teleports; one with dx = 7.9 still moves relatively.
        boolean jump = Math.abs(dx) > MAX_RELATIVE_MOVE || Math.abs(dy) > MAX_RELATIVE_MOVE
                || Math.abs(dz) > MAX_RELATIVE_MOVE;
        // The angle advances once per flight, not once per viewer, so every viewer sees the same
        // blade pose.
        actor.propeller += PROPELLER_STEP;
        int parts = DroneModel.PARTS.size();
        for (UUID viewer : actor.viewers) {
            // Blades are moved too, since they share the body's anchor.
            for (int id : actor.ids) {
                // Every part shares the same anchor position, so all move together.
                if (jump) {
                    sender.teleportVirtualLooking(viewer, id, target.x(), target.y(),
                            target.z(), to.yaw(), to.pitch());
                } else {
                    sender.moveVirtualLooking(viewer, id, dx, dy, dz, to.yaw(), to.pitch());
                }
            }
            // Only the blade slots, from index 17 on, get fresh metadata; body transforms never
            // change after spawn.
            for (int i = parts; i < actor.ids.length; i++) {
                sender.updateVirtualMetadata(viewer, actor.ids[i], spin(part(actor, i)));
            }
            sender.flush(viewer);
        }
    }

    /** The part drawn at {@code index}: a body part, else a spinning blade. */
    private static DroneModel.Part part(Actor actor, int index) {
        int parts = DroneModel.PARTS.size();
        if (index < parts) {
            return DroneModel.PARTS.get(index);
        }
        // The second blade sits a quarter turn past the first, so the two form a cross that turns
        // as one.
        return DroneModel.blade(actor.propeller + (index - parts) * Math.PI / 2.0);
    }

    /** Metadata of a freshly drawn part: move smoothing, transform, brightness, view range and block. */
    private static List<MetadataEntry> partMetadata(DroneModel.Part part) {
        return List.of(
                new MetadataEntry.IntValue(MOVE_INTERPOLATION_INDEX, DRONE_MOVE_SMOOTHING_TICKS),
                vector(TRANSLATION_INDEX, part.translation()),
                vector(SCALE_INDEX, part.scale()),
                quaternion(LEFT_ROTATION_INDEX, part.left()),
                quaternion(RIGHT_ROTATION_INDEX, part.right()),
                new MetadataEntry.IntValue(BRIGHTNESS_INDEX, FULL_BRIGHT),
                new MetadataEntry.FloatValue(VIEW_RANGE_INDEX, DRONE_VIEW_RANGE),
                new MetadataEntry.BlockStateValue(BLOCK_STATE_INDEX, part.block()));
    }

    /**
     * A blade's per-move metadata: a one-tick transform interpolation plus the
     * turned pose; the body parts re-send nothing.
     */
    private static List<MetadataEntry> spin(DroneModel.Part blade) {
        // A delay of 0 starts the transform interpolation at once, and a duration of 1 blends each
        // new blade pose over a single tick.
        return List.of(
                new MetadataEntry.IntValue(INTERPOLATION_DELAY_INDEX, 0),
                new MetadataEntry.IntValue(TRANSFORM_INTERPOLATION_INDEX, 1),
                vector(TRANSLATION_INDEX, blade.translation()),
                quaternion(LEFT_ROTATION_INDEX, blade.left()));
    }

    private static MetadataEntry vector(int index, float[] v) {
        return new MetadataEntry.VectorValue(index, v[0], v[1], v[2]);
    }

    private static MetadataEntry quaternion(int index, float[] q) {
        return new MetadataEntry.QuaternionValue(index, q[0], q[1], q[2], q[3]);
    }

    /** The pose entry matching {@code pose} by name. */
    private static MetadataEntry pose(ActorPose pose) {
        // Every ActorPose constant needs a VirtualPose constant with the same name; otherwise
        // valueOf throws IllegalArgumentException.
        return new MetadataEntry.PoseValue(POSE_INDEX, VirtualPose.valueOf(pose.name()));
    }

    private static VirtualEntityType type(ActorKind kind) {
        // A drone never reaches this switch through spawn, which diverts drones to spawnDrone; the
        // DRONE case only keeps the switch exhaustive.
        return switch (kind) {
            case WARDEN -> VirtualEntityType.WARDEN;
            // The drone is a cluster of block displays, not one spawnable entity.
            case DRONE -> VirtualEntityType.BLOCK_DISPLAY;
        };
    }

    /**
     * One drawn actor: its entity ids (the main one first), kind, viewers,
     * current placement and the drone's propeller angle.
     */
    private static final class Actor {

        private final int[] ids;
        private final ActorKind kind;
        private final List<UUID> viewers;
        /**
         * Replaced on every move, since each relative move is sent as the delta from this
         * placement.
         */
        private volatile Placement at;
        /**
         * The drone's blade angle in radians, growing by PROPELLER_STEP with every flight.
         */
        private double propeller;

        private Actor(int[] ids, ActorKind kind, List<UUID> viewers, Placement at) {
            this.ids = ids;
            this.kind = kind;
            this.viewers = viewers;
            this.at = at;
        }

        /**
         * For a drone this is the first body part's id.
         */
        private int id() {
            return ids[0];
        }
    }
}
