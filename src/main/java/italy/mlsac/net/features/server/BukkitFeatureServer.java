/*
 * Builds every Bukkit-side adapter from one CoreServices in the constructor and hands the same
 * instances out through the FeatureServer getters, so sounds() and staffSounds() both return the
 * one SoundBoard. start installs the incoming-action packet shield, installs the nametag packet
 * follower when the server is not Folia, and registers Bukkit listeners when the host exposes a
 * plugin; stop cancels the adoption sweep, deafens both packet listeners and unregisters every
 * listener. nametagPorts must be called before start for the nametag lifecycle listener and its
 * adoption sweep to be installed, because hookServer reads the field that call sets. start, stop
 * and nametagPorts synchronize on this object.
 */
package italy.mlsac.net.features.server;

import italy.mlsac.net.alerting.SoundCatalog;
import italy.mlsac.net.banimation.AnimationEffects;
import italy.mlsac.net.banimation.EffectRegistry;
import italy.mlsac.net.features.live.ConsoleCommands;
import italy.mlsac.net.features.live.FeatureHooks;
import italy.mlsac.net.features.live.FeatureServer;
import italy.mlsac.net.features.live.GuardAlarms;
import italy.mlsac.net.features.live.GuardMessages;
import italy.mlsac.net.features.live.GuardedConsole;
import italy.mlsac.net.features.live.PluginLogbook;
import italy.mlsac.net.features.live.StaffSounds;
import italy.mlsac.net.features.live.SuspectRows;
import italy.mlsac.net.features.server.animation.AnimationLockdown;
import italy.mlsac.net.features.server.animation.FakeActors;
import italy.mlsac.net.features.server.animation.IncomingActionShield;
import italy.mlsac.net.features.server.animation.InventoryResync;
import italy.mlsac.net.features.server.animation.LockdownTable;
import italy.mlsac.net.features.server.animation.ParticleBurst;
import italy.mlsac.net.features.server.animation.VictimFreeze;
import italy.mlsac.net.features.server.catalog.BukkitEffectRegistry;
import italy.mlsac.net.features.server.catalog.BukkitMaterials;
import italy.mlsac.net.features.server.catalog.ConsoleDispatch;
import italy.mlsac.net.features.server.catalog.PotionKinds;
import italy.mlsac.net.features.server.catalog.SoundBoard;
import italy.mlsac.net.features.server.guard.BukkitCommandRoots;
import italy.mlsac.net.features.server.guard.FloodgatePrefix;
import italy.mlsac.net.features.server.menu.ItemFaces;
import italy.mlsac.net.features.server.menu.MenuClickRouting;
import italy.mlsac.net.features.server.menu.OpenMenus;
import italy.mlsac.net.features.server.nametag.NametagLifecycle;
import italy.mlsac.net.features.server.nametag.NametagPacketFollower;
import italy.mlsac.net.features.server.nametag.NametagWire;
import italy.mlsac.net.features.server.nametag.SpigotTrackingRange;
import italy.mlsac.net.features.server.response.BukkitTricks;
import italy.mlsac.net.features.server.response.ReducedDamageWatch;
import italy.mlsac.net.features.server.response.ShuffleOrder;
import italy.mlsac.net.guard.CommandGuard;
import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.guard.ConsoleGate;
import italy.mlsac.net.guard.DispatchBudget;
import italy.mlsac.net.guard.PlayerNames;
import italy.mlsac.net.guard.RootPolicy;
import italy.mlsac.net.guard.TargetRule;
import italy.mlsac.net.menu.MaterialCatalog;
import italy.mlsac.net.menu.MenuCanvas;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.platform.RegistryNameAliases;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.response.TrickHands;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.text.LegacyColorizer;

import java.util.List;
import java.util.Optional;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit adapters for {@link FeatureServer}: listener registration, packet
 * listeners and the guarded command-dispatch seam.
 */
public final class BukkitFeatureServer implements FeatureServer {
  /** Clock key for reduced-damage response marks. */
  static final String DAMAGE_CLOCK = "responses.clock";
  /** Nametag adoption sweep period, in ticks. */
  static final long ADOPTION_PERIOD_TICKS = 10L;

  /** Clock key for command-guard alarms. */
  static final String GUARD_CLOCK = "guard.clock";

  private final CoreServices core;
  /**
   * Shared by the sound board, the animation effects, the inventory resync and every menu canvas,
   * so all of them route work with the same Folia flag and scheduler.
   */
  private final OwningThread threads;
  private final SoundBoard sounds;
  private final ConsoleDispatch console;
  private final CommandGuard guard;
  private final BukkitEffectRegistry effects;
  private final BukkitMaterials materials = new BukkitMaterials();
  private final BukkitTricks tricks;
  private final LegacyColorizer colors = new LegacyColorizer(new HexColorNormalizer());
  private final NametagWire wire;
  private final OpenMenus openMenus = new OpenMenus();
  private final EventSubscriptions subscriptions = new EventSubscriptions();
  private final BukkitAnimationEffects animationEffects;
  /**
   * Replaced on every nametagPorts call; hookServer uses whichever instance was set last before
   * start, and null means no nametag lifecycle is wired.
   */
  private NametagPorts nametagPorts;
  /**
   * Non-null only between start and stop, and only off Folia; stop nulls it after deafening, so a
   * second stop skips it.
   */
  private NametagPacketFollower follower;
  private IncomingActionShield actionShield;
  /**
   * Holds the repeating sweep so stop can cancel it; stays empty on Folia, when no plugin is
   * present, or when nametagPorts was never called.
   */
  private Optional<TaskTicket> adoption = Optional.empty();

  /**
   * @param core the shared core; its scheduler, platform, packets, players and
   *             config feed every adapter below.
   */
  public BukkitFeatureServer(CoreServices core) {
    this.core = core;
    // Built first because the sound board and the animation effects below take it as a dependency.
    this.threads = new OwningThread(core.scheduler(), core.platform().folia(), core.log());
    this.sounds = new SoundBoard(threads);
    this.console = new ConsoleDispatch(core.log());
    this.guard = commandGuard(core);
    // Uses the sound board built above, so the order of these assignments matters.
    this.effects = new BukkitEffectRegistry(sounds, core.serverRules());
    this.tricks = new BukkitTricks(new ShuffleOrder(core.random()));
    this.wire = new NametagWire(core.packets().sender(), colors, core.workload());
    this.animationEffects = new BukkitAnimationEffects(
        core.players(), threads, console, sounds,
        new ParticleBurst(effects, core.log()),
        new VictimFreeze(new PotionKinds(new RegistryNameAliases(core.serverRules()))),
        colors, new FakeActors(core.packets().sender()), core.packets().clients());
  }

  @Override
  public SoundCatalog sounds() {
    return sounds;
  }

  @Override
  public StaffSounds staffSounds() {
    return sounds;
  }

  @Override
  public ConsoleCommands console() {
    return console;
  }

  @Override
  public ConsoleGate consoleGate() {
    return guard;
  }

  @Override
  public EffectRegistry effectRegistry() {
    return effects;
  }

  @Override
  public AnimationEffects animationEffects() {
    return animationEffects;
  }

  @Override
  public MaterialCatalog materials() {
    return materials;
  }

  @Override
  public TrickHands tricks() {
    return tricks;
  }

  @Override
  public MenuCanvas menuCanvas(SuspectRows rows) {
    // Each call builds a fresh canvas, but all share openMenus with the click-routing listener
    // registered in hookServer, so clicks in a menu opened by any canvas reach hooks.menus(). Its
    // console commands pass through GuardedConsole with the menu-button origin, so the command
    // guard sees them before ConsoleDispatch runs them.
    return new BukkitMenuCanvas(
        core.players(), core.scheduler(), threads, new GuardedConsole(
            console, guard, CommandOrigin.menuButton()),
        rows, new ItemFaces(materials), openMenus);
  }

  @Override
  public synchronized NametagPorts nametagPorts(SuspectRows rows) {
    // Synchronized like start, so the field written here is visible when hookServer reads it.
    nametagPorts = new BukkitNametagPorts(
        rows, core.players(), core.packets().sender(), wire,
        new SpigotTrackingRange(), core.standings());
    return nametagPorts;
  }

  @Override
  public synchronized void start(FeatureHooks hooks) {
    actionShield = new IncomingActionShield(hooks.animations());
    // The shield is installed on every platform; only the follower below depends on the Folia
    // check.
    actionShield.listen(core.packets());
    // The nametag packet follower is only installed off Folia.
    if (!core.platform().folia()) {
      follower = new NametagPacketFollower(hooks.nametags(), wire, core.workload());
      follower.listen(core.packets());
    }
    // Without a plugin no Bukkit listeners or sweep are installed, though the packet listeners
    // above still are.
    core.host().plugin().ifPresent(plugin -> hookServer(plugin, hooks));
  }

  @Override
  public synchronized void stop() {
    // The sweep is cancelled first so no further adoptCurrent run is scheduled while the lifecycle
    // listener is being removed below.
    adoption.ifPresent(TaskTicket::cancel);
    adoption = Optional.empty();
    if (actionShield != null) {
      actionShield.deafen();
      actionShield = null;
    }
    if (follower != null) {
      follower.deafen();
      follower = null;
    }
    // Covers listeners added through both register and attach, since both record them in the same
    // list.
    subscriptions.unregisterAll();
  }

  /** Builds the guard that gates console command dispatch. */
  private static CommandGuard commandGuard(CoreServices core) {
    // The config lambda calls core.config().get() each time it is invoked, so the guard follows
    // configuration reloads without being rebuilt. Alarms and the guard read the same GUARD_CLOCK
    // key, so alarm timestamps and budget timing come from one clock.
    return new CommandGuard(
        () -> core.config().get().core().commandGuard(),
        new RootPolicy(new BukkitCommandRoots(core.log())),
        new TargetRule(new PlayerNames(new FloodgatePrefix(core.log()))),
        new DispatchBudget(),
        new GuardAlarms(
            core.messages(),
            GuardMessages.defaults(),
            line -> core.notices().broadcast(Audience.STAFF, List.of(line)),
            new PluginLogbook(core.log()),
            () -> core.clock().wallMillis(GUARD_CLOCK)),
        () -> core.clock().wallMillis(GUARD_CLOCK));
  }

  private void hookServer(Plugin plugin, FeatureHooks hooks) {
    // Plain listeners use register; the animation pieces use attach because, as EventBindings,
    // their binding also touches a non-listener platform port.
    subscriptions.register(plugin,
        new MenuClickRouting(hooks.menus(), openMenus));
    subscriptions.attach(plugin, new AnimationLockdown(
        hooks.animations(), new LockdownTable(new InventoryResync(threads)).actions()));
    subscriptions.attach(plugin, animationEffects.teleports().watching(hooks.animations()));
    subscriptions.attach(plugin, animationEffects.leftovers());
    subscriptions.register(plugin, new ReducedDamageWatch(
        hooks.reductions(), () -> core.clock().wallMillis(DAMAGE_CLOCK)));
    // Same Folia condition as the packet follower in start, plus the requirement that nametagPorts
    // was called first.
    if (nametagPorts != null && !core.platform().folia()) {
      NametagLifecycle lifecycle = new NametagLifecycle(
          hooks.nametags(), core.packets().clients(), nametagPorts);
      subscriptions.register(plugin, lifecycle);
      // Runs once now so players already online are adopted without waiting for the first sweep;
      // the repeating task then reruns it on the main lane with ADOPTION_PERIOD_TICKS (10) passed
      // as both timing arguments.
      lifecycle.adoptCurrent();
      adoption = Optional.of(core.scheduler().submit(
          TaskLane.MAIN,
          TaskTiming.repeating(
              ADOPTION_PERIOD_TICKS, ADOPTION_PERIOD_TICKS),
          lifecycle::adoptCurrent));
    }
  }
}
