/*
 * Turns outbound PacketEvents play packets into the plugin's own surface packet records, with one
 * decoder lambda per server packet type held in an EnumMap. The constructor fills the map once.
 * Callers then look up an Entry by the event's packet type with entryFor, read produces to learn
 * which listener class it feeds, and call decode with the live send event and the viewer's UUID.
 * Each decoder wraps the event in the matching PacketEvents wrapper and copies out only the fields
 * the surface packet carries. The map is only written in the constructor, so decoding keeps no
 * per-packet state here.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.data.EntityData;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.pose.EntityPose;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityTypes;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityMetadata;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityPositionSync;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityRelativeMove;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityRelativeMoveAndRotation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityRotation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityTeleport;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPing;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPlayerPositionAndLook;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetPassengers;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnLivingEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnPlayer;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerWindowConfirmation;
import italy.mlsac.net.packet.EntityDestroyPacket;
import italy.mlsac.net.packet.EntityMetadataPacket;
import italy.mlsac.net.packet.EntityMovePacket;
import italy.mlsac.net.packet.EntitySpawnPacket;
import italy.mlsac.net.packet.MoveKind;
import italy.mlsac.net.packet.OutboundPacket;
import italy.mlsac.net.packet.PassengersPacket;
import italy.mlsac.net.packet.PlayerPositionPacket;
import italy.mlsac.net.packet.PoseKind;
import italy.mlsac.net.packet.ResetCause;
import italy.mlsac.net.packet.SpawnKind;
import italy.mlsac.net.packet.TransactionPingPacket;
import italy.mlsac.net.packet.ViewResetPacket;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** One decoder per outbound wire type the library emits (at most one apiece). */
final class OutboundDecoders {

    /** The metadata entry the pose rides on. */
    private static final int POSE_INDEX = 6;

    /** Builds a surface packet from the live wrapper. */
    @FunctionalInterface
    interface Decoder {
        /**
         * The event must be of the type the entry is stored under, since the decoder builds that
         * type's wrapper from it.
         */
        OutboundPacket decode(PacketSendEvent event, UUID viewer);
    }

    /** A decoder together with the surface packet type it produces. */
    record Entry(Class<? extends OutboundPacket> produces, Decoder decoder) {}

    /**
     * Keyed by the server play enum; a later put for the same type would replace the earlier one,
     * so each type holds at most one decoder.
     */
    private final Map<PacketType.Play.Server, Entry> entries = new EnumMap<>(PacketType.Play.Server.class);

    /**
     * Several wire types share one surface class. Two types give TransactionPingPacket, five give
     * EntityMovePacket, three give EntitySpawnPacket and three give ViewResetPacket, so a listener
     * keyed by class receives all of them.
     */
    OutboundDecoders() {
        // Only the teleport id is kept from the position-and-look packet; coordinates and flags
        // are not copied.
        entries.put(PacketType.Play.Server.PLAYER_POSITION_AND_LOOK,
                new Entry(PlayerPositionPacket.class, (event, viewer) ->
                        new PlayerPositionPacket(viewer,
                                new WrapperPlayServerPlayerPositionAndLook(event).getTeleportId())));
        // A listener for TransactionPingPacket gets one id whichever of the two is sent: the
        // ping's id here, or the window confirmation's action id below.
        entries.put(PacketType.Play.Server.PING,
                new Entry(TransactionPingPacket.class, (event, viewer) ->
                        new TransactionPingPacket(viewer, new WrapperPlayServerPing(event).getId())));
        entries.put(PacketType.Play.Server.WINDOW_CONFIRMATION,
                new Entry(TransactionPingPacket.class, (event, viewer) ->
                        new TransactionPingPacket(viewer,
                                new WrapperPlayServerWindowConfirmation(event).getActionId())));
        // The three spawn decoders differ in the SpawnKind they tag and in how they set the player
        // flag; see the methods below.
        entries.put(PacketType.Play.Server.SPAWN_ENTITY,
                new Entry(EntitySpawnPacket.class, OutboundDecoders::spawnEntity));
        entries.put(PacketType.Play.Server.SPAWN_PLAYER,
                new Entry(EntitySpawnPacket.class, OutboundDecoders::spawnPlayer));
        entries.put(PacketType.Play.Server.SPAWN_LIVING_ENTITY,
                new Entry(EntitySpawnPacket.class, OutboundDecoders::spawnLiving));
        // Relative moves pass the wrapper's deltas through unchanged in the three coordinate
        // slots.
        entries.put(PacketType.Play.Server.ENTITY_RELATIVE_MOVE,
                new Entry(EntityMovePacket.class, (event, viewer) -> {
                    WrapperPlayServerEntityRelativeMove move = new WrapperPlayServerEntityRelativeMove(event);
                    return new EntityMovePacket(viewer, move.getEntityId(), MoveKind.RELATIVE,
                            move.getDeltaX(), move.getDeltaY(), move.getDeltaZ(), move.isOnGround());
                }));
        entries.put(PacketType.Play.Server.ENTITY_RELATIVE_MOVE_AND_ROTATION,
                new Entry(EntityMovePacket.class, (event, viewer) -> {
                    WrapperPlayServerEntityRelativeMoveAndRotation move =
                            new WrapperPlayServerEntityRelativeMoveAndRotation(event);
                    return new EntityMovePacket(viewer, move.getEntityId(), MoveKind.RELATIVE_WITH_ROTATION,
                            move.getDeltaX(), move.getDeltaY(), move.getDeltaZ(), move.isOnGround());
                }));
        // A rotation-only packet has no position change, so zeros fill the coordinate slots;
        // MoveKind.ROTATION_ONLY is what tells consumers the zeros are not a real delta.
        entries.put(PacketType.Play.Server.ENTITY_ROTATION,
                new Entry(EntityMovePacket.class, (event, viewer) -> {
                    WrapperPlayServerEntityRotation rotation = new WrapperPlayServerEntityRotation(event);
                    return new EntityMovePacket(viewer, rotation.getEntityId(), MoveKind.ROTATION_ONLY,
                            0, 0, 0, rotation.isOnGround());
                }));
        // For teleports the same three slots carry absolute coordinates rather than deltas. For
        // example, a teleport to (10.5, 64, -3) yields x=10.5, y=64, z=-3, so consumers must
        // branch on MoveKind before adding them to a tracked position.
        entries.put(PacketType.Play.Server.ENTITY_TELEPORT,
                new Entry(EntityMovePacket.class, (event, viewer) -> {
                    WrapperPlayServerEntityTeleport teleport = new WrapperPlayServerEntityTeleport(event);
                    Vector3d at = teleport.getPosition();
                    return new EntityMovePacket(viewer, teleport.getEntityId(), MoveKind.TELEPORT,
                            at.getX(), at.getY(), at.getZ(), teleport.isOnGround());
                }));
        // Position sync reads its absolute position from the nested values object and its entity
        // id from getId rather than getEntityId.
        entries.put(PacketType.Play.Server.ENTITY_POSITION_SYNC,
                new Entry(EntityMovePacket.class, (event, viewer) -> {
                    WrapperPlayServerEntityPositionSync sync = new WrapperPlayServerEntityPositionSync(event);
                    Vector3d at = sync.getValues().getPosition();
                    return new EntityMovePacket(viewer, sync.getId(), MoveKind.POSITION_SYNC,
                            at.getX(), at.getY(), at.getZ(), sync.isOnGround());
                }));
        // The whole id list is handed over, so one packet can remove several entities; an empty
        // list yields a packet naming none.
        entries.put(PacketType.Play.Server.DESTROY_ENTITIES,
                new Entry(EntityDestroyPacket.class, (event, viewer) ->
                        new EntityDestroyPacket(viewer,
                                new WrapperPlayServerDestroyEntities(event).getEntityIds())));
        // These reset decoders read nothing from the packet and carry only the cause, so listeners
        // on ViewResetPacket can tell respawn, join and configuration start apart by cause alone.
        entries.put(PacketType.Play.Server.RESPAWN, reset(ResetCause.RESPAWN));
        entries.put(PacketType.Play.Server.JOIN_GAME, reset(ResetCause.JOIN_GAME));
        entries.put(PacketType.Play.Server.CONFIGURATION_START,
                reset(ResetCause.CONFIGURATION_START));
        // Only the pose is extracted from metadata; see metadata below.
        entries.put(PacketType.Play.Server.ENTITY_METADATA,
                new Entry(EntityMetadataPacket.class, OutboundDecoders::metadata));
        // Carries the vehicle's entity id and the passenger ids as the wrapper returns them.
        entries.put(PacketType.Play.Server.SET_PASSENGERS,
                new Entry(PassengersPacket.class, (event, viewer) -> {
                    WrapperPlayServerSetPassengers passengers = new WrapperPlayServerSetPassengers(event);
                    return new PassengersPacket(viewer, passengers.getEntityId(),
                            passengers.getPassengers());
                }));
    }

    /** The entry for the packet type, or {@code null} if unmapped. */
    Entry entryFor(PacketTypeCommon type) {
        // EnumMap.get returns null for any key that is not a PacketType.Play.Server constant, so
        // unmapped play types and types from other states all give null, which the caller must
        // check.
        return entries.get(type);
    }

    /**
     * The cause is captured by the lambda, so each reset type gets its own Entry while all of them
     * produce ViewResetPacket.
     */
    private static Entry reset(ResetCause cause) {
        return new Entry(ViewResetPacket.class, (event, viewer) -> new ViewResetPacket(viewer, cause));
    }

    /**
     * Generic spawns count as a player only when the reported entity type is the player type; the
     * wrapper's UUID value is passed as returned.
     */
    private static OutboundPacket spawnEntity(PacketSendEvent event, UUID viewer) {
        WrapperPlayServerSpawnEntity spawn = new WrapperPlayServerSpawnEntity(event);
        Vector3d at = spawn.getPosition();
        return new EntitySpawnPacket(viewer, spawn.getEntityId(), spawn.getUUID(), SpawnKind.GENERIC,
                spawn.getEntityType() == EntityTypes.PLAYER, at.getX(), at.getY(), at.getZ());
    }

    /**
     * A player spawn is always a player, so the flag is fixed to true; a null UUID from the
     * wrapper becomes an empty Optional.
     */
    private static OutboundPacket spawnPlayer(PacketSendEvent event, UUID viewer) {
        WrapperPlayServerSpawnPlayer spawn = new WrapperPlayServerSpawnPlayer(event);
        Vector3d at = spawn.getPosition();
        return new EntitySpawnPacket(viewer, spawn.getEntityId(), Optional.ofNullable(spawn.getUUID()),
                SpawnKind.PLAYER, true, at.getX(), at.getY(), at.getZ());
    }

    /**
     * Living spawns check the entity type for the player flag as spawnEntity does; a null UUID
     * becomes an empty Optional.
     */
    private static OutboundPacket spawnLiving(PacketSendEvent event, UUID viewer) {
        WrapperPlayServerSpawnLivingEntity spawn = new WrapperPlayServerSpawnLivingEntity(event);
        Vector3d at = spawn.getPosition();
        return new EntitySpawnPacket(viewer, spawn.getEntityId(), Optional.ofNullable(spawn.getEntityUUID()),
                SpawnKind.LIVING, spawn.getEntityType() == EntityTypes.PLAYER, at.getX(), at.getY(), at.getZ());
    }

    private static OutboundPacket metadata(PacketSendEvent event, UUID viewer) {
        WrapperPlayServerEntityMetadata metadata = new WrapperPlayServerEntityMetadata(event);
        // Starts empty so a metadata packet with no pose entry still produces a packet, just
        // without a pose.
        Optional<PoseKind> pose = Optional.empty();
        // Every entry is scanned without breaking, so if index 6 appears twice with pose values,
        // the last one wins.
        for (EntityData<?> entry : metadata.getEntityMetadata()) {
            // Both the index and the value type must match; an index-6 entry holding something
            // other than an EntityPose is skipped.
            if (entry.getIndex() == POSE_INDEX && entry.getValue() instanceof EntityPose value) {
                pose = Optional.of(poseOf(value));
            }
        }
        return new EntityMetadataPacket(viewer, metadata.getEntityId(), pose);
    }

    private static PoseKind poseOf(EntityPose pose) {
        // Six poses map one to one, and every other constant falls to OTHER through default, so no
        // pose value makes this switch fail.
        return switch (pose) {
            case STANDING -> PoseKind.STANDING;
            case CROUCHING -> PoseKind.CROUCHING;
            case SWIMMING -> PoseKind.SWIMMING;
            case FALL_FLYING -> PoseKind.FALL_FLYING;
            case SPIN_ATTACK -> PoseKind.SPIN_ATTACK;
            case SLEEPING -> PoseKind.SLEEPING;
            default -> PoseKind.OTHER;
        };
    }
}
