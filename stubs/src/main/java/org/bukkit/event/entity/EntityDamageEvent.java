// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityDamageEvent (host program not available here).
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private final DamageSource source;
    private final Map<DamageModifier, Double> parts = new EnumMap<>(DamageModifier.class);
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource source, double damage) {
        super(damagee);
        this.cause = cause;
        this.source = source;
        parts.put(DamageModifier.BASE, damage);
        parts.put(DamageModifier.ARMOR, 0.0);
    }

    public DamageCause getCause() { return cause; }
    public DamageSource getDamageSource() { return source; }
    public double getDamage() { return parts.get(DamageModifier.BASE); }
    /**
     * Only BASE changes here, whereas Bukkit's setDamage(double) also rescales the other
     * applicable modifiers, so getFinalDamage can differ from the real server's.
     */
    public void setDamage(double damage) { parts.put(DamageModifier.BASE, damage); }
    public boolean isApplicable(DamageModifier part) { return parts.containsKey(part); }
    public double getDamage(DamageModifier part) { return parts.getOrDefault(part, 0.0); }

    public void setDamage(DamageModifier part, double damage) {
        if (!parts.containsKey(part)) throw new UnsupportedOperationException(part + " is not applicable");
        parts.put(part, damage);
    }

    public double getFinalDamage() {
        return parts.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum DamageModifier { BASE, ARMOR, RESISTANCE, ABSORPTION }

    public enum DamageCause { CUSTOM, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, ENTITY_EXPLOSION, BLOCK_EXPLOSION, FALL }
}
