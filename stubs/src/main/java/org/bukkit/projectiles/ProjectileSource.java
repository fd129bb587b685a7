// Stand-in for the Bukkit API type org.bukkit.projectiles.ProjectileSource (host program not available here).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
