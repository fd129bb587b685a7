package italy.mlsac.net.suppression.server.bukkit.damage;

import italy.mlsac.net.suppression.damage.DamageEventModel;

import org.bukkit.event.entity.EntityDamageEvent;

/**
 * The Bukkit view of a vanilla damage event.
 *
 * <p>Base damage is adjustable. The damage components are adjustable where the server supports them; where it does
 * not, scaling them answers false and the caller corrects the base instead.
 */
final class BukkitDamageEvent implements DamageEventModel {

    private final EntityDamageEvent event;
    private final ComponentFault fault;

    /**
     * Wraps the Bukkit damage event together with the latch that reports a failed component rewrite.
     */
    BukkitDamageEvent(EntityDamageEvent event, ComponentFault fault) {
        this.event = event;
        this.fault = fault;
    }

    /**
     * Returns the final damage Bukkit resolved once every component has been applied.
     */
    @Override
    public double finalDamage() {
        return event.getFinalDamage();
    }

    /**
     * Multiplies every component Bukkit considers applicable by the factor, reporting failure so the caller knows to scale the base instead.
     */
    @Override
    public boolean scaleComponents(double factor) {
        try {
            for (EntityDamageEvent.DamageModifier component : EntityDamageEvent.DamageModifier.values()) {
                // A component that does not apply in this situation cannot be set, so only the
                // applicable ones are adjusted.
                if (event.isApplicable(component)) {
                    // Each applicable component is multiplied in place. For example, a factor of
                    // 0.5 turns a component of -4 into -2. If a call throws partway, the
                    // components already visited stay scaled.
                    event.setDamage(component, event.getDamage(component) * factor);
                }
            }
            // True only once every applicable component has been rewritten without a throw.
            return true;
        } catch (RuntimeException | LinkageError unavailable) {
            // The component surface is unusable here. Report it (once) and tell the caller to
            // take the base-damage route instead.
            fault.report(unavailable);
            // False sends the caller to the base-damage setter instead. The latch logs only the
            // first such failure.
            return false;
        }
    }

    /**
     * Returns the base damage from which the components are derived.
     */
    @Override
    public double baseDamage() {
        return event.getDamage();
    }

    /**
     * Replaces the base damage.
     */
    @Override
    public void baseDamage(double base) {
        event.setDamage(base);
    }

    /**
     * Cancels the damage outright.
     */
    @Override
    public void cancel() {
        event.setCancelled(true);
    }
}
