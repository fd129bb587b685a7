/*
 * Tracks, for each viewing client, the end crystals the server has told that client about, by
 * watching outgoing packets at MONITOR priority. A spawn packet for an end crystal records its
 * entity id and position, a destroy packet removes the listed ids, and a respawn or join packet
 * empties the viewer's list. The outer map is concurrent, while each viewer's inner map is a plain
 * HashMap guarded by synchronizing on itself. Readers always receive copies of the stored
 * positions.
 */
package italy.mlsac.net.crystal.live;

import italy.mlsac.net.libs.packetevents.api.event.PacketListenerAbstract;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerPriority;
import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityTypes;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrystalSightings extends PacketListenerAbstract {

    /**
     * Maps viewer UUID to crystal entity id to {x, y, z}.
     */
    private final Map<UUID, Map<Integer, double[]>> byViewer = new ConcurrentHashMap<>();

    public CrystalSightings() {
        super(PacketListenerPriority.MONITOR);
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        PacketTypeCommon type = event.getPacketType();
        // Other packet types leave before any wrapper is built.
        if (type != PacketType.Play.Server.SPAWN_ENTITY
                && type != PacketType.Play.Server.DESTROY_ENTITIES
                && type != PacketType.Play.Server.RESPAWN
                && type != PacketType.Play.Server.JOIN_GAME) return;
        // Cancelled sends are ignored because the client never receives them.
        if (event.isCancelled() || event.getUser() == null || event.getUser().getUUID() == null) return;
        UUID viewer = event.getUser().getUUID();
        try {
            if (type == PacketType.Play.Server.SPAWN_ENTITY) {
                WrapperPlayServerSpawnEntity spawn = new WrapperPlayServerSpawnEntity(event);
                if (spawn.getEntityType() == EntityTypes.END_CRYSTAL) {
                    Vector3d p = spawn.getPosition();
                    spawned(viewer, spawn.getEntityId(), p.getX(), p.getY(), p.getZ());
                }
            } else if (type == PacketType.Play.Server.DESTROY_ENTITIES) {
                // A destroy for a viewer with no map does nothing rather than creating one.
                Map<Integer, double[]> own = byViewer.get(viewer);
                if (own != null) destroyed(own, new WrapperPlayServerDestroyEntities(event).getEntityIds());
            } else {
                // RESPAWN and JOIN_GAME both reach this branch; they empty the viewer's list but
                // keep its map entry.
                clear(viewer);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * A second spawn with the same entity id replaces the stored position.
     */
    void spawned(UUID viewer, int entityId, double x, double y, double z) {
        Map<Integer, double[]> own = byViewer.computeIfAbsent(viewer, id -> new HashMap<>());
        synchronized (own) {
            own.put(entityId, new double[]{x, y, z});
        }
    }

    private static void destroyed(Map<Integer, double[]> own, int[] ids) {
        synchronized (own) {
            // Ids that are not in the map are ignored.
            for (int id : ids) own.remove(id);
        }
    }

    public double[] crystal(UUID viewer, int entityId) {
        Map<Integer, double[]> own = byViewer.get(viewer);
        if (own == null) return null;
        synchronized (own) {
            double[] at = own.get(entityId);
            // Returns a copy so callers cannot change the stored position; returns null when the
            // viewer or id is unknown.
            return at == null ? null : at.clone();
        }
    }

    public Map<Integer, double[]> crystals(UUID viewer) {
        Map<Integer, double[]> own = byViewer.get(viewer);
        // An unknown viewer gets an immutable empty map; a known one gets a fresh mutable copy
        // with cloned arrays.
        if (own == null) return Map.of();
        synchronized (own) {
            Map<Integer, double[]> out = new HashMap<>();
            own.forEach((id, at) -> out.put(id, at.clone()));
            return out;
        }
    }

    public void clear(UUID viewer) {
        Map<Integer, double[]> own = byViewer.get(viewer);
        if (own != null) {
            synchronized (own) {
                own.clear();
            }
        }
    }

    /**
     * Unlike clear, this removes the viewer's entry entirely; a later spawn for that viewer
     * creates a new one.
     */
    public void forget(UUID viewer) {
        byViewer.remove(viewer);
    }

    public void forgetAll() {
        byViewer.clear();
    }
}
