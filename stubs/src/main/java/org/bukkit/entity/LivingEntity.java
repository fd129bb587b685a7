// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (host program not available here): health, effects,
// attributes, and damage that fires the damage events before it is applied.
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Tag;
import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Health, absorption, effects and attributes live in this object, and damage passes through the
 * damage events before absorption and then health take what is left.
 */
public class LivingEntity extends Entity implements Attributable, ProjectileSource {
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new ConcurrentHashMap<>();
    private volatile double health = 20.0;
    private double absorption;
    private boolean gliding;
    private boolean swimming;

    public LivingEntity(EntityType type, UUID uuid, Location at) {
        super(type, uuid, at);
    }

    public double getHealth() { return health; }
    /**
     * No range check here, unlike Bukkit, which throws IllegalArgumentException for a value below
     * 0 or above the maximum health.
     */
    public void setHealth(double health) { this.health = health; }
    public double getAbsorptionAmount() { return absorption; }
    public double getEyeHeight() { return getHeight() * 0.9; }
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    public boolean isGliding() { return gliding; }
    public boolean isSwimming() { return swimming; }
    public boolean isSleeping() { return false; }
    public boolean isRiptiding() { return false; }
    public boolean isClimbing() { return Tag.CLIMBABLE.isTagged(getLocation().getBlock().getType()); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public boolean isDead() { return super.isDead() || health <= 0; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Creates a missing attribute on demand, so this never gives null, while Bukkit gives null
        // for an attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public void damage(double amount) { hurt(amount, DamageCause.CUSTOM, null, null); }

    public void damage(double amount, Entity source) {
        boolean shot = source instanceof Projectile;
        Entity causing = shot && ((Projectile) source).getShooter() instanceof Entity shooter ? shooter : source;
        hurt(amount, shot ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, source, causing);
    }

    /** Stand-in: fires EntityDamage(ByEntity)Event and applies what is left of it, absorption first. */
    public void hurt(double amount, DamageCause cause, Entity source, Entity causing) {
        if (isDead()) return;
        DamageSource origin = new DamageSource(causing, source);
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, origin, amount)
                : new EntityDamageByEntityEvent(source, this, cause, origin, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        double dealt = Math.max(0.0, event.getFinalDamage());
        double soaked = Math.min(absorption, dealt);
        absorption -= soaked;
        health = Math.max(0.0, health - (dealt - soaked));
        hurtShown(dealt);
        if (health <= 0) die();
    }

    protected void hurtShown(double dealt) {
    }

    protected void die() {
        remove();
    }

    @Override
    public void tick() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.ambient(), e.particles()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
