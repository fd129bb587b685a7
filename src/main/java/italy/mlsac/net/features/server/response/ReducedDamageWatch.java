package italy.mlsac.net.features.server.response;

import italy.mlsac.net.response.DamageReductions;

import java.util.function.LongSupplier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Scales the damage a player takes by the reduction running for them.
 */
public final class ReducedDamageWatch implements Listener {

  private final DamageReductions reductions;
  private final LongSupplier clock;

  public ReducedDamageWatch(DamageReductions reductions, LongSupplier clock) {
    this.reductions = reductions;
    this.clock = clock;
  }

  /** Dampens a hit on a player with a running reduction. */
  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void damaged(EntityDamageEvent event) {
    if (!(event.getEntity() instanceof Player player)) return;
    double multiplier = reductions.multiplier(player.getUniqueId(), clock.getAsLong());
    if (multiplier < 1.0) {
      DamageDampening.scale(new EventDamageSheet(event), multiplier);
    }
  }
}
