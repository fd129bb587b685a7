// Stand-in for the Bukkit API type org.bukkit.damage.DamageSource (host program not available here).
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public record DamageSource(Entity causingEntity, Entity directEntity) {
    public Entity getCausingEntity() { return causingEntity; }
}
