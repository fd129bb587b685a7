package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.lag.runtime.LagActuator;
import italy.mlsac.net.suppression.lag.runtime.TickFrame;
import italy.mlsac.net.suppression.motion.WorldPoint;
import italy.mlsac.net.suppression.server.bukkit.cadence.LagSubject;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One player's body for the lag element i.e., it reads the {@link TickFrame} from live Bukkit state
 * and applies the strategy's choices via a {@link LagActuator} over the very same player.
 */
final class BukkitLagSubject implements LagSubject {

    private final Player player;

    private final BodyConditions conditions;

    private final LagActuator actuator;

    /**
     * Binds the subject to one player, reading its conditions and driving it through the actuator.
     *
     * @param player the body it reads and drives
     * @param conditions reads its current body conditions
     * @param actuator drives the same body
     */
    BukkitLagSubject(final Player player, final BodyConditions conditions, final LagActuator actuator) {
        this.player = player;
        this.conditions = conditions;
        this.actuator = actuator;
    }

    @Override
    public TickFrame frame(final long now, final long tick) {
        // The location is read once, so x, y, z and pitch come from the same snapshot.
        final Location at = this.player.getLocation();
        // The world is recorded by name, the same key BukkitSetbackTerrain resolves through
        // Bukkit.getWorld.
        return new TickFrame(now, tick,
            new WorldPoint(this.player.getWorld().getName(), at.getX(), at.getY(), at.getZ()),
            this.player.isOnGround(), at.getPitch(), this.player.getFallDistance(),
            this.conditions.of(this.player));
    }

    @Override
    public LagActuator actuator() {
        return this.actuator;
    }
}
