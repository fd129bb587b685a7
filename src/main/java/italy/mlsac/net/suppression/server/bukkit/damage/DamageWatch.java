package italy.mlsac.net.suppression.server.bukkit.damage;

import italy.mlsac.net.suppression.damage.DamageSuppression;
import italy.mlsac.net.suppression.lag.runtime.CombatLedger;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.server.bukkit.cadence.ObservedTicks;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Passes Bukkit damage events to the damage suppression and records landed hits for the knockback and combat
 * clocks.
 */
public final class DamageWatch implements Listener {

    private final DamageSuppression damage;
    private final AttackerTrace attackers;
    private final ComponentFault fault;
    private final LagRuntimes<?> runtimes;
    private final CombatLedger combat;
    private final ObservedTicks ticks;
    private final MonotonicClock clock;

    /**
     * Assembles the listener from the suppression judge, the attacker lookup, the components fault latch, the effect
     * runtimes, the combat ledger, the observed-tick table and the clock.
     */
    public DamageWatch(DamageSuppression damage, AttackerTrace attackers, ComponentFault fault,
                       LagRuntimes<?> runtimes, CombatLedger combat, ObservedTicks ticks, MonotonicClock clock) {
        this.damage = damage;
        this.attackers = attackers;
        this.fault = fault;
        this.runtimes = runtimes;
        this.combat = combat;
        this.ticks = ticks;
        this.clock = clock;
    }

    /**
     * Lets the damage suppression judge a damage event that concerns a player attacker or victim, at the observed
     * tick of the attacker, or of the victim when there is no attacking player.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void judge(EntityDamageEvent event) {
        // HIGHEST with ignoreCancelled skips events another listener already cancelled. The
        // judgement sees the damage after lower-priority listeners changed it.
        UUID attacker = attackers.attackerOrNull(event);
        UUID victim = event.getEntity() instanceof Player player ? player.getUniqueId() : null;
        if (!damage.concerns(attacker, victim)) {
            return;
        }
        // The event is judged at the attacking player's observed tick when there is one.
        long tick = ticks.observedTickOf(attacker != null ? attacker : victim);
        // The cause is handed over as its enum constant name, for example "ENTITY_ATTACK".
        damage.judgeDamage(new BukkitDamageEvent(event, fault), event.getCause().name(), attacker, victim, tick);
    }

    /**
     * Records that a player was knocked back when damage by an entity landed on them, and marks the player as hurt
     * by another player when a different player is behind the damager.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void landed(EntityDamageByEntityEvent event) {
        // MONITOR with ignoreCancelled counts only hits that nobody cancelled, including a cancel
        // made by judge.
        if (event.getEntity() instanceof Player victim) {
            UUID victimId = victim.getUniqueId();
            // Knockback is recorded for any damaging entity, player or not, and also for
            // self-inflicted hits.
            runtimes.knockedBack(victimId, ticks.observedTickOf(victimId));
            UUID attacker = AttackerTrace.playerBehindOrNull(event.getDamager());
            // Damage traced back to the victim themself does not mark them as hurt by a player.
            if (attacker != null && !attacker.equals(victimId)) {
                combat.hurtByPlayer(victimId, clock.clockMillis());
            }
            return;
        }
    }
}
