// Stand-in for the Bukkit API type org.bukkit.entity.EnderCrystal (host program not available here): an end crystal that
// explodes when hit, hurting players nearby with the vanilla explosion falloff. The clients of the players in its world
// are sent its spawn and, once it is gone, its removal, as a server tracking an entity does.
package org.bukkit.entity;

import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityTypes;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import java.util.ArrayList;
import java.util.Optional;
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
        for (Player viewer : at.getWorld().getPlayers()) {
            standin.packets.ClientLink.send(viewer, new WrapperPlayServerSpawnEntity(getEntityId(), Optional.of(getUniqueId()),
                    EntityTypes.END_CRYSTAL, new Vector3d(at.getX(), at.getY(), at.getZ()), 0f, 0f, 0f, 0, Optional.empty()));
        }
    }

    @Override
    public void remove() {
        if (isDead()) return;
        super.remove();
        for (Player viewer : getWorld().getPlayers()) standin.packets.ClientLink.send(viewer, new WrapperPlayServerDestroyEntities(getEntityId()));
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
