package italy.mlsac.net.suppression.server.bukkit.cadence;

import italy.mlsac.net.player.PlayerChangedWorld;
import italy.mlsac.net.player.PlayerDied;
import italy.mlsac.net.player.PlayerRespawned;
import italy.mlsac.net.player.PlayerTeleported;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;

/**
 * Forwards player lifecycle events (death, respawn, world switch, teleport) to the lag runtimes.
 * Teleports the suppressor issues itself, tracked by {@link OwnTeleports}, are not additionally
 * reported as teleports by others.
 */
public final class LagLifeHooks {

    private final LagRuntimes<?> runtimes;
    private final ObservedTicks ticks;
    private final OwnTeleports ownTeleports;

    public LagLifeHooks(LagRuntimes<?> runtimes, ObservedTicks ticks, OwnTeleports ownTeleports) {
        this.runtimes = runtimes;
        this.ticks = ticks;
        this.ownTeleports = ownTeleports;
    }

    public void died(PlayerDied event) {
        runtimes.died(event.player());
    }

    public void respawned(PlayerRespawned event) {
        // Respawn and world switch realign to the next observed tick, as given by ObservedTicks.
        runtimes.respawned(event.player(), ticks.observedTickOf(event.player()));
    }

    public void worldSwitched(PlayerChangedWorld event) {
        runtimes.worldSwitched(event.player(), ticks.observedTickOf(event.player()));
    }

    public void teleported(PlayerTeleported event) {
        // One realignment tick serves both calls, so the general report and the by-others report
        // agree.
        long tick = ticks.observedTickOf(event.player());
        runtimes.teleported(event.player(), tick);
        // Every teleport is reported. It counts as by others only when none of ours is underway,
        // so a foreign teleport that lands during one of ours passes as ours.
        if (!ownTeleports.underway(event.player())) {
            runtimes.teleportedByOthers(event.player(), tick);
        }
    }
}
