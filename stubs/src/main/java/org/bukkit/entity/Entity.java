// Stand-in for the Bukkit API type org.bukkit.entity.Entity (host program not available here): an entity kept by the in-memory server.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/**
 * Keeps position, velocity and the removed flag in plain fields and registers itself with the
 * server when built; unlike Bukkit, isInsideVehicle is always false here and tick does nothing.
 */
public class Entity {
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private boolean onGround = true;
    private float fallDistance;
    private volatile boolean removed;

    public Entity(EntityType type, UUID uuid, Location at) {
        this.type = type;
        this.uuid = uuid;
        this.location = at.clone();
        this.id = Bukkit.getServer().nextEntityId();
        Bukkit.getServer().addEntity(this);
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public String getName() { return type.getKey().getKey(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isOnGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
    public double getHeight() { return type.height(); }
    public double getWidth() { return type.width(); }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !removed && !isDead(); }
    public boolean isInsideVehicle() { return false; }
    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    public EntityScheduler getScheduler() { return new EntityScheduler(Bukkit.getScheduler(), this); }

    public void remove() {
        removed = true;
        Bukkit.getServer().removeEntity(this);
    }

    public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    /**
     * The cause is ignored, no event is fired and the move always succeeds.
     */
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        setLocation(to);
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) { return teleportAsync(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    public CompletableFuture<Boolean> teleportAsync(Location to, PlayerTeleportEvent.TeleportCause cause) {
        return CompletableFuture.completedFuture(teleport(to, cause));
    }

    /** Stand-in: puts the entity somewhere without any event. */
    public void setLocation(Location to) { this.location = to.clone(); }

    /** Stand-in: per-tick upkeep, called by Server.tick(). */
    public void tick() {
    }
}
