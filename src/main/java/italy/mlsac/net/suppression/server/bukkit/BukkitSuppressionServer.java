/*
 * Binds the suppression engine to a Bukkit server and to the shared event bus. The constructor
 * builds the suspect presence, bodies and tick roster from the host parts. start subscribes tick
 * and player-life hooks on the bus and installs the hit-delay packet gate. Only when the host
 * exposes a plugin does it also register the game-mode and damage listeners and the lag cadence.
 * Each subscription, listener registration and timer pushes its undo onto ShutdownSteps, and stop
 * runs those undos in reverse before clearing the roster and the game-mode pauses.
 */
package italy.mlsac.net.suppression.server.bukkit;

import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.packet.HeldPacket;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.player.PlayerChangedWorld;
import italy.mlsac.net.player.PlayerDied;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.player.PlayerRespawned;
import italy.mlsac.net.player.PlayerTeleported;
import italy.mlsac.net.suppression.SuppressionKit;
import italy.mlsac.net.suppression.lag.motion.SetbackTerrain;
import italy.mlsac.net.suppression.live.SuppressionServer;
import italy.mlsac.net.suppression.server.EffectWatcher;
import italy.mlsac.net.suppression.server.SuspectBodies;
import italy.mlsac.net.suppression.server.SuspectStatus;
import italy.mlsac.net.suppression.server.bukkit.body.BukkitSuspectBodies;
import italy.mlsac.net.suppression.server.bukkit.body.ItemOwnerLock;
import italy.mlsac.net.suppression.server.bukkit.cadence.LagCadence;
import italy.mlsac.net.suppression.server.bukkit.cadence.LagLifeHooks;
import italy.mlsac.net.suppression.server.bukkit.cadence.ObservedTicks;
import italy.mlsac.net.suppression.server.bukkit.cadence.OwnTeleports;
import italy.mlsac.net.suppression.server.bukkit.cadence.TickRoster;
import italy.mlsac.net.suppression.server.bukkit.damage.AttackerTrace;
import italy.mlsac.net.suppression.server.bukkit.damage.CausingPlayer;
import italy.mlsac.net.suppression.server.bukkit.damage.ComponentFault;
import italy.mlsac.net.suppression.server.bukkit.damage.DamageWatch;
import italy.mlsac.net.suppression.server.bukkit.delay.DaemonReleaseTimer;
import italy.mlsac.net.suppression.server.bukkit.delay.HeldRelease;
import italy.mlsac.net.suppression.server.bukkit.delay.HitDelayGate;
import italy.mlsac.net.suppression.server.bukkit.motion.BodyConditions;
import italy.mlsac.net.suppression.server.bukkit.motion.BukkitLagSubjects;
import italy.mlsac.net.suppression.server.bukkit.motion.BukkitSetbackTerrain;
import italy.mlsac.net.suppression.server.bukkit.motion.ClimbCheck;
import italy.mlsac.net.suppression.server.bukkit.motion.DirectTeleport;
import italy.mlsac.net.suppression.server.bukkit.motion.InPlaceTurn;
import italy.mlsac.net.suppression.server.bukkit.motion.PositionSyncTurn;
import italy.mlsac.net.suppression.server.bukkit.motion.RegionTeleport;
import italy.mlsac.net.suppression.server.bukkit.motion.TeleportRoute;
import italy.mlsac.net.suppression.server.bukkit.motion.ViewTurn;
import italy.mlsac.net.suppression.server.bukkit.motion.ViewTurnChoice;
import italy.mlsac.net.suppression.server.bukkit.presence.GameModePauses;
import italy.mlsac.net.suppression.server.bukkit.presence.GameModeWatch;
import italy.mlsac.net.suppression.server.bukkit.presence.SuspectPresence;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * The suppression host bound to the running server: hit delay, lag cadence,
 * teleports, facing and damage watching.
 *
 * <p>Every subscription, listener and timer started here registers a shutdown
 * step, run in reverse order by {@link #stop()}.</p>
 */
public final class BukkitSuppressionServer implements SuppressionServer {

    private final SuppressionHostParts parts;
    /**
     * One instance is shared: SuspectPresence reads it, and the GameModeWatch built in
     * startOnServer fills it; stop clears it.
     */
    private final GameModePauses modePauses = new GameModePauses();
    private final SuspectPresence presence;
    private final BukkitSuspectBodies bodies;
    /**
     * The same roster is handed out as the EffectWatcher and read by the LagCadence, so effect
     * snapshots reach the cadence through it.
     */
    private final TickRoster roster;
    private final BukkitSetbackTerrain terrain = new BukkitSetbackTerrain();
    /**
     * Collects every undo registered during start; only stop drains it.
     */
    private final ShutdownSteps shutdown = new ShutdownSteps();

    public BukkitSuppressionServer(SuppressionHostParts parts) {
        this.parts = parts;
        this.presence = new SuspectPresence(parts.players(), parts.regions(), modePauses);
        this.bodies = new BukkitSuspectBodies(ItemOwnerLock.forThisServer());
        this.roster = new TickRoster(parts.clock());
    }

    @Override
    public SuspectStatus status() {
        return presence;
    }

    @Override
    public SuspectBodies bodies() {
        return bodies;
    }

    @Override
    public EffectWatcher watcher() {
        return roster;
    }

    @Override
    public SetbackTerrain terrain() {
        return terrain;
    }

    @Override
    public void start(SuppressionKit<HeldPacket> kit) {
        // Both trackers are shared: ticks feeds LagLifeHooks and DamageWatch, and ownTeleports is
        // used by LagLifeHooks and whichever teleport route is picked later.
        ObservedTicks ticks = new ObservedTicks();
        OwnTeleports ownTeleports = new OwnTeleports();
        listen(ServerTick.class, ticks::serverTicked);
        listen(PlayerTick.class, ticks::playerTicked);
        listen(PlayerLeft.class, ticks::playerLeft);
        LagLifeHooks hooks = new LagLifeHooks(kit.lagRuntimes(), ticks, ownTeleports);
        listen(PlayerDied.class, hooks::died);
        listen(PlayerRespawned.class, hooks::respawned);
        listen(PlayerChangedWorld.class, hooks::worldSwitched);
        listen(PlayerTeleported.class, hooks::teleported);
        startHitDelay(kit);
        // Without a plugin handle, no Bukkit listeners, teleport route, view turn or lag cadence
        // are set up; only the bus hooks and the hit-delay gate run.
        parts.host().plugin().ifPresent(plugin ->
                startOnServer(plugin, kit, ticks, ownTeleports));
    }

    @Override
    public void stop() {
        // Undos run newest first, so the cadence subscriptions go first and the bus subscriptions
        // made at the top of start go last. Calling stop again finds the stack empty and only
        // clears the two collections.
        shutdown.runAll();
        // Cleared after every undo has run, so no handler still registered can refill them
        // afterwards.
        roster.clear();
        modePauses.clear();
    }

    private void startHitDelay(SuppressionKit<HeldPacket> kit) {
        DaemonReleaseTimer timer = new DaemonReleaseTimer(parts.log());
        // Pushed before the gate's registrations, so the packet registrations are removed before
        // this timer is closed.
        shutdown.add(timer::close);
        HeldRelease release = new HeldRelease(kit.delay(), kit.lagRuntimes(),
                parts.packets().sender(), parts.clock(), timer);
        HitDelayGate gate = new HitDelayGate(parts.packets(), kit.delay(),
                kit.readout(), kit.lagRuntimes(), kit.combat(), parts.clock(), release);
        // Each packet registration the gate makes gets its own unregister step.
        for (Registration registration : gate.register()) {
            shutdown.add(registration::unregister);
        }
    }

    private void startOnServer(Plugin plugin, SuppressionKit<HeldPacket> kit,
            ObservedTicks ticks, OwnTeleports ownTeleports) {
        GameModeWatch modes = new GameModeWatch(modePauses);
        // Seeded with players who are already online before its listener is registered, because it
        // only hears later changes.
        modes.seed(Bukkit.getOnlinePlayers());
        register(plugin, modes);
        register(plugin, new DamageWatch(kit.damage(),
                new AttackerTrace(CausingPlayer.forThisServer()),
                new ComponentFault(parts.log()), kit.lagRuntimes(), kit.combat(),
                ticks, parts.clock()));
        // On Folia the teleport is routed through the region scheduler; otherwise it is done
        // directly. Both variants record into ownTeleports.
        TeleportRoute route = parts.platform().folia()
                ? new RegionTeleport(ownTeleports, parts.scheduler(), parts.log())
                : new DirectTeleport(ownTeleports);
        // Chooses by the server's protocol version between a packet-based position-sync turn and
        // an in-place turn that goes through the teleport route.
        ViewTurn viewTurn = ViewTurnChoice.standard().choose(
                parts.packets().serverVersion(),
                new PositionSyncTurn(parts.packets().sender()),
                new InPlaceTurn(route), parts.log());
        LagCadence cadence = new LagCadence(roster, kit.ticker(),
                new BukkitLagSubjects(new BodyConditions(ClimbCheck.forThisServer()),
                        route, viewTurn),
                parts.clock());
        listen(ServerTick.class, cadence::serverTicked);
        listen(PlayerTick.class, cadence::playerTicked);
    }

    /**
     * Subscribes on the shared bus and pushes the cancel as an undo step.
     */
    private <E> void listen(Class<E> type, Consumer<? super E> handler) {
        Subscription subscription = parts.bus().subscribe(type, handler);
        shutdown.add(subscription::cancel);
    }

    private void register(Plugin plugin, Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
        // unregisterAll with the listener object removes every handler it registered on all
        // events.
        shutdown.add(() -> HandlerList.unregisterAll(listener));
    }
}
