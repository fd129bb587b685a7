package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.server.bukkit.cadence.LagSubject;
import italy.mlsac.net.suppression.server.bukkit.cadence.LagSubjects;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Builds the {@link LagSubject} each cycle needs from live Bukkit players.
 *
 * Every piece is decided once and handed in as a strategy, so the per-player subject is constructed
 * without the cycle loop ever reaching for Bukkit itself.
 *
 * A player who is missing or offline resolves to no subject.
 */
public final class BukkitLagSubjects implements LagSubjects {

    private final BodyConditions conditions;

    private final TeleportRoute route;

    private final ViewTurn viewTurn;

    /**
     * Holds the strategies each subject is built from.
     *
     * @param conditions reads a player's body conditions
     * @param route how a non-rotated move must travel
     * @param viewTurn how a rotation is carried to the client
     */
    public BukkitLagSubjects(final BodyConditions conditions, final TeleportRoute route, final ViewTurn viewTurn) {
        this.conditions = conditions;
        this.route = route;
        this.viewTurn = viewTurn;
    }

    @Override
    public Optional<LagSubject> subjectOf(final UUID suspectId) {
        // Bukkit.getPlayer returns null when no online player has this id. The isOnline check also
        // rejects a stale handle.
        final Player player = Bukkit.getPlayer(suspectId);
        if (player == null || !player.isOnline()) {
            return Optional.empty();
        }
        // A new subject and actuator are built on every call and share only the strategies.
        // Nothing is cached per player. The type witness widens the Optional to LagSubject.
        return Optional.<LagSubject>of(new BukkitLagSubject(player, this.conditions,
            new BukkitLagActuator(player, this.route, this.viewTurn)));
    }
}
