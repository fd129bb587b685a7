// Stand-in for the Bukkit API type org.bukkit.entity.EnderCrystal (host program not available here): an end crystal that
// explodes when hit, hurting players nearby with the vanilla explosion falloff.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;

public class EnderCrystal extends Entity {
    public static final double POWER = 6.0;

    public EnderCrystal(Location at) {
        super(EntityType.END_CRYSTAL, UUID.randomUUID(), at);
    }

    /** Stand-in: an attack on the crystal fires its damage event, then the explosion. */
    public void hitBy(Entity attacker, double amount) {
        if (isDead()) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, this, DamageCause.ENTITY_ATTACK,
                new DamageSource(attacker, attacker), amount);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) explode(attacker);
    }

    public void explode(Entity cause) {
        Location at = getLocation();
        remove();
        EntityExplodeEvent event = new EntityExplodeEvent(this, at, new ArrayList<>(), 1.0F);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) blast(at, POWER, this, cause, DamageCause.ENTITY_EXPLOSION);
    }

    /** Hurts every player within twice the power, as a vanilla explosion with full exposure does. */
    public static void blast(Location at, double power, Entity source, Entity causing, DamageCause cause) {
        for (Player player : at.getWorld().getPlayers()) {
            double impact = 1.0 - player.getLocation().distance(at) / (power * 2.0);
            if (impact > 0) player.hurt((impact * impact + impact) / 2.0 * 7.0 * power * 2.0 + 1.0, cause, source, causing);
        }
    }
}
