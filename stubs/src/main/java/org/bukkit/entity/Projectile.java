// Stand-in for the Bukkit API type org.bukkit.entity.Projectile (host program not available here).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(Location at, ProjectileSource shooter) {
        super(EntityType.ARROW, UUID.randomUUID(), at);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
