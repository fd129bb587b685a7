package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.pipeline.live.ServerHooks;
import italy.mlsac.net.pipeline.live.ServerSide;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Every server port, assembled once from the core services. The ports carry the state
 * they read rather than building it per call, so the roster and ownership wrappers are
 * not allocated on every tick.
 */
public final class BukkitServerSide {

    private final ServerSide ports;

    public BukkitServerSide(CoreServices core) {
        // A host with no plugin leaves the roster without a server, so every lookup reads as
        // empty.
        ServerRoster roster = new BukkitRoster(core.host().plugin().map(Plugin::getServer));
        ServerTickPace pace = new ServerTickPace(core.bus(), core.host().plugin().map(Plugin::getServer), core.log());
        boolean regionThreaded = core.platform().folia();
        // A region-threaded server gets per-region ownership; otherwise the main thread owns
        // everything.
        ThreadOwnership ownership = regionThreaded
                ? new RegionThreadOwnership()
                : new MainThreadOwnership();
        // The same ownership instance is shared with the player states and the sight lines, so all
        // three agree on which thread may read.
        PlaceBook places = new PlaceBook(ownership);
        // The work that rides every player tick is decided once: the patrol always, and
        // recording each player's place on that player's own thread only on a region-threaded server.
        RegionPatrol patrol = new RegionPatrol(core.regions(), core.clock());
        List<PlayerTickWork> works = regionThreaded ? List.of(patrol, places) : List.of(patrol);
        SampleReading reading = new SampleReading(
                core.clock(),
                PostureReading.forRunningServer(),
                new HandReading(core.log()),
                ChargePeriod.forRunningServer(),
                new InteractionRangeAttribute(core.log()));
        // The pace is passed twice: once as the last hook, after the ticked players, and once as
        // its own port.
        this.ports = new ServerSide(
                new BukkitPlayerStates(roster, ownership, reading, PingReading.forRunningServer(), core.log()),
                new BukkitSightLines(roster, ownership, AirReading.forRunningServer(), core.log(),
                        SharedSightCheck.switchFor(core.host().plugin().map(Plugin::getServer).orElse(null))),
                new BukkitServerFacts(roster, core.packets().clients(), places),
                ServerHooks.inOrder(new TickedPlayers(core.bus(), roster, works), pace),
                pace);
    }

    public ServerSide ports() { return this.ports; }
}
