package italy.mlsac.net.features.server;

import italy.mlsac.net.banimation.ActorGesture;
import italy.mlsac.net.banimation.ActorKind;
import italy.mlsac.net.banimation.ActorPose;
import italy.mlsac.net.banimation.AnimationEffects;
import italy.mlsac.net.banimation.Emission;
import italy.mlsac.net.banimation.FreezeSpec;
import italy.mlsac.net.banimation.ParticleLook;
import italy.mlsac.net.banimation.Placement;
import italy.mlsac.net.banimation.Point;
import italy.mlsac.net.banimation.TitleCue;
import italy.mlsac.net.banimation.WorldSpot;
import italy.mlsac.net.features.live.ConsoleCommands;
import italy.mlsac.net.features.server.animation.FakeActors;
import italy.mlsac.net.features.server.animation.ParticleBurst;
import italy.mlsac.net.features.server.animation.SkyCover;
import italy.mlsac.net.features.server.animation.TakenItems;
import italy.mlsac.net.features.server.animation.VictimFreeze;
import italy.mlsac.net.features.server.animation.VictimLeftovers;
import italy.mlsac.net.features.server.animation.VictimTeleports;
import italy.mlsac.net.features.server.catalog.SoundBoard;
import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.text.LegacyColorizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit {@link AnimationEffects}: entity work goes through {@link OwningThread#withPlayer}, block-bound work through
 * {@link OwningThread#atLocation}, and each script placement is resolved beside a known player so the caller never
 * passes a world. Per-player state (the taken stash, the detached world) is keyed by UUID.
 */
public final class BukkitAnimationEffects implements AnimationEffects {
    /** Ticks an item is immune to pickup after it's dropped. */
    static final int PICKUP_DELAY_TICKS = 20;
    /** The pickup pop, played at the drop so every nearby player hears it. */
    static final String DROP_SOUND = "ENTITY_ITEM_PICKUP";
    static final float DROP_VOLUME = 0.5F;
    static final float DROP_PITCH = 1.0F;

    /** Radius (blocks) around an actor or blast within which players are part of its audience. */
    static final double ACTOR_AUDIENCE_RADIUS = 64.0;
    /** Blocks above the asked height {@link #groundUnder} starts its downward scan from. */
    static final int GROUND_SEARCH_UP = 2;
    /** Turns (degrees off the direction straight behind the victim) {@link #standingSpot} tries, from directly behind out to in front. */
    static final double[] SPOT_TURNS = {0, 35, -35, 70, -70, 110, -110, 145, -145, 180};
    /** Distance offsets (blocks) {@link #standingSpot} tries around the asked distance. */
    static final double[] SPOT_DISTANCES = {0, -0.5, 0.7, -1.0};
    /** Height offsets {@link #standingSpot} tries around the victim's level: same, one up, one down, two up, two
     * down. */
    static final int[] SPOT_HEIGHTS = {0, 1, -1, 2, -2};
    /** Minimum horizontal distance (blocks) a chosen spot may sit from the victim. */
    static final double SPOT_MIN_DISTANCE = 1.5;
    /** Blocks the spot needs free above its floor. */
    static final int ACTOR_ROOM = 3;
    /** Search depth under the asked height in {@link #groundUnder} (blocks). */
    static final int GROUND_SEARCH_DOWN = 6;

    private final PlayerDirectory players;
    private final OwningThread threads;
    private final ConsoleCommands console;
    private final SoundBoard sounds;
    private final ParticleBurst particles;
    private final VictimFreeze freezes;
    private final LegacyColorizer colors;
    private final FakeActors actors;
    /* Client versions per viewer; gates who is shown an actor. */
    private final ClientVersions clients;
    private final TakenItems taken = new TakenItems();
    /* The world each victim was in when their spot was taken; effects keep playing there until the actor is
     * removed. */
    private final Map<UUID, UUID> detachedWorlds = new ConcurrentHashMap<>();
    private final VictimTeleports teleports = new VictimTeleports();
    private final VictimLeftovers leftovers;

    public BukkitAnimationEffects(PlayerDirectory players, OwningThread threads, ConsoleCommands console, SoundBoard sounds,
                                  ParticleBurst particles, VictimFreeze freezes, LegacyColorizer colors,
                                  FakeActors actors, ClientVersions clients) {
        this.players = players;
        this.threads = threads;
        this.console = console;
        this.sounds = sounds;
        this.particles = particles;
        this.freezes = freezes;
        this.colors = colors;
        this.actors = actors;
        this.clients = clients;
        // The ledger shares the same freeze handler and its potions, so anything it releases
        // matches what was applied.
        this.leftovers = new VictimLeftovers(freezes, freezes.potions(), threads);
    }

    /** The ledger of what the freeze and hide effects left on each victim. */
    public VictimLeftovers leftovers() {
        return leftovers;
    }

    /**
     * {@inheritDoc} Clears the teleport guard's memory of the victim and releases what the victim still owed.
     */
    @Override
    public void release(UUID target, boolean frozen) {
        teleports.forget(target);
        leftovers.release(target);
    }

    @Override
    public boolean online(UUID target) {
        // An unknown or offline player answers false.
        return players.byId(target).map(PlayerView::online).orElse(false);
    }

    @Override
    public Optional<Placement> location(UUID target) {
        return present(target).map(player -> {
            Location at = player.getLocation();
            return new Placement(new Point(at.getX(), at.getY(), at.getZ()), at.getYaw(), at.getPitch());
        });
    }

    @Override
    public Optional<WorldSpot> spot(UUID target) {
        return present(target).map(player -> {
            Location at = player.getLocation();
            UUID world = player.getWorld().getUID();
            // The world is recorded here so later sounds, particles and blasts stay in it even if
            // the victim changes worlds. removeActor clears it.
            detachedWorlds.put(target, world);
            return new WorldSpot(world, new Point(at.getX(), at.getY(), at.getZ()));
        });
    }

    @Override
    public void closeInventory(UUID target) {
        present(target).ifPresent(HumanEntity::closeInventory);
    }

    @Override
    public void resyncInventory(UUID target) {
        present(target).ifPresent(Player::updateInventory);
    }

    @Override
    public void resyncInventoryNextTick(UUID target) {
        // The resync waits one tick on the player's thread.
        threads.laterWithPlayer(target, TaskTiming.after(1L), Player::updateInventory);
    }

    @Override
    public void freeze(UUID target, FreezeSpec spec) {
        present(target).ifPresent(player -> {
            // The freeze is noted in the ledger so that release() can later lift whatever is still
            // on the victim.
            leftovers.frozen(target);
            freezes.apply(player, spec);
        });
    }

    @Override
    public void unfreeze(UUID target) {
        // Lifting goes through the player's owning thread, so it is safe to call from anywhere.
        threads.withPlayer(target, freezes::lift);
    }

    @Override
    public int stripInventory(UUID target) {
        // An offline victim strips nothing and reports 0.
        return present(target).map(taken::strip).orElse(0);
    }

    @Override
    public void dropItem(UUID target, int index, Point at) {
        // Nothing drops or sounds when the victim is offline or that index was already taken.
        present(target).ifPresent(player -> taken.take(target, index).ifPresent(item -> {
            Location place = new Location(player.getWorld(), at.x(), at.y(), at.z());
            drop(place, item);
            sounds.playAt(place, DROP_SOUND, DROP_VOLUME, DROP_PITCH);
        }));
    }

    @Override
    public void dropRemainingItems(UUID target, int fromIndex, Point at) {
        // The stash is released before any drop. Items go to the world the stash recorded, not the
        // player's, so this still works after the victim has left.
        taken.release(target).ifPresent(stash -> {
            World world = Bukkit.getWorld(stash.world());
            // Only the items from fromIndex onward are dropped. The earlier ones are assumed to
            // have been dropped one by one through dropItem.
            List<ItemStack> remaining = stash.from(fromIndex);
            if (world == null || remaining.isEmpty()) {
                return;
            }
            Location place = new Location(world, at.x(), at.y(), at.z());
            /* Drops are entity work, owned by the chunk — which the stripped victim may have walked away from. */
            threads.atLocation(place, () -> remaining.forEach(item -> drop(place, item)));
        });
    }

    /** The guard that tells this plugin's own teleports apart from others. */
    public VictimTeleports teleports() {
        return teleports;
    }

    @Override
    public void teleport(UUID target, Placement destination) {
        // The teleport always uses the player's current world, never the detached one.
        present(target).ifPresent(player -> {
            Point point = destination.point();
            Location to = new Location(player.getWorld(), point.x(), point.y(), point.z(), destination.yaw(),
                    destination.pitch());
            /* Marked first so the guard recognises the move as this plugin's own. */
            teleports.markOwnMove(target);
            /* Folia only allows the async form. */
            if (threads.folia()) {
                player.teleportAsync(to);
            } else {
                player.teleport(to);
            }
        });
    }

    @Override
    public void sound(UUID target, Point at, String sound, float volume, float pitch) {
        placeBeside(target, at).ifPresent(place -> sounds.playAt(place, sound, volume, pitch));
    }

    @Override
    public void title(UUID target, TitleCue cue) {
        present(target).ifPresent(player -> player.sendTitle(colors.colorize(cue.title()), colors.colorize(cue.subtitle()),
                cue.fadeIn(), cue.stay(), cue.fadeOut()));
    }

    @Override
    public void lightning(UUID target, Point at) {
        placeBeside(target, at).ifPresent(place -> place.getWorld().strikeLightningEffect(place));
    }

    @Override
    public void particles(UUID target, ParticleLook look, List<Emission> emissions, Point spread, double speed) {
        if (emissions.isEmpty()) {
            return;
        }
        // Only the world is taken from the first emission's point. Each emission keeps its own
        // position when emitted.
        placeBeside(target, emissions.get(0).at())
                .ifPresent(place -> particles.emit(place.getWorld(), look, emissions, spread, speed));
    }

    @Override
    public void spawnActor(UUID target, ActorKind kind, Placement at, ActorPose pose) {
        present(target).ifPresent(player -> {
            World world = player.getWorld();
            /* Ground actors that can't stand at the asked height are moved onto the floor below it. */
            Point point = at.point();
            Location place = new Location(world, point.x(), point.y(), point.z());
            // Flying kinds skip the stand check and keep the asked height.
            if (!kind.flies() && !standsAt(place)) {
                place.setY(groundUnder(place));
            }
            /* Flying actors are shown to players near the victim, ground actors to players near where they stand. */
            Location heard = kind.flies() ? player.getLocation() : place;
            // Only the height may have changed. The asked yaw and pitch are kept.
            actors.spawn(target, kind, new Placement(new Point(place.getX(), place.getY(), place.getZ()),
                    at.yaw(), at.pitch()), pose, audience(world, heard, kind));
        });
    }

    @Override
    public void poseActor(UUID target, ActorPose pose) {
        actors.pose(target, pose);
    }

    @Override
    public void moveActor(UUID target, Placement destination) {
        actors.move(target, destination);
    }

    @Override
    public void gestureActor(UUID target, ActorGesture gesture) {
        actors.gesture(target, gesture);
    }

    @Override
    public void removeActor(UUID target) {
        actors.remove(target);
        // Once the actor is gone, effects follow the world the victim is in at that time.
        detachedWorlds.remove(target);
    }

    @Override
    public void blast(UUID target, Point at) {
        placeBeside(target, at).ifPresent(place -> {
            /* The blast audience uses the drone's client-version floor. */
            actors.blast(target, at, audience(place.getWorld(), place, ActorKind.DRONE));
        });
    }

    @Override
    public void blastAged(UUID target, int age) {
        actors.blastAged(target, age);
    }

    @Override
    public void endActors(UUID target) {
        // The blast is removed first, then the actor and its recorded world.
        actors.removeBlast(target);
        removeActor(target);
    }

    @Override
    public void hideVictim(UUID target, int ticks) {
        present(target).ifPresent(player -> {
            // Hiding is noted in the ledger so that release() can undo it.
            leftovers.hidden(target);
            freezes.hide(player, ticks);
        });
    }

    @Override
    public void runCommand(String command) {
        // Console commands always run on the global thread.
        threads.onGlobal(() -> console.dispatch(command));
    }

    @Override
    public boolean underCover(UUID target) {
        /* Only answered on the thread that owns the player; anything else, or any failure, answers "not covered". */
        Optional<Player> player = present(target);
        if (player.isEmpty()) {
            return false;
        }
        try {
            if (!threads.owns(player.get())) {
                return false;
            }
            World world = player.get().getWorld();
            Location at = player.get().getLocation();
            /* Columns in chunks that aren't owned or aren't loaded report no height. */
            return SkyCover.covers(new Point(at.getX(), at.getY(), at.getZ()), (blockX, blockZ) -> {
                // Shifting by 4 turns a block coordinate into a chunk coordinate and floors
                // negative values. For example, 17 gives 1 and -1 gives -1.
                if (threads.folia() && !Bukkit.isOwnedByCurrentRegion(world, blockX >> 4, blockZ >> 4)) {
                    return OptionalInt.empty();
                }
                if (!world.isChunkLoaded(blockX >> 4, blockZ >> 4)) {
                    return OptionalInt.empty();
                }
                return OptionalInt.of(world.getHighestBlockYAt(blockX, blockZ, HeightMap.MOTION_BLOCKING_NO_LEAVES));
            });
        } catch (RuntimeException | LinkageError unreadable) {
            return false;
        }
    }

    @Override
    public Optional<Point> standingSpot(UUID target, Placement victim, double distance) {
        Optional<Player> player = present(target);
        if (player.isEmpty()) {
            return Optional.empty();
        }
        World world = player.get().getWorld();
        Point feet = victim.point();
        /* On Folia the scan only runs when the victim's position belongs to the current region. */
        try {
            // Only the victim's own position is checked for region ownership. Any block read
            // outside the region that throws is caught below and answers empty.
            if (threads.folia() && !Bukkit.isOwnedByCurrentRegion(new Location(world, feet.x(), feet.y(), feet.z()))) {
                return Optional.empty();
            }
            /* The first pass demands a clear straight line from spot to victim; the second drops that demand. */
            for (boolean needSight : new boolean[]{true, false}) {
                for (double turn : SPOT_TURNS) {
                    double facing = Math.toRadians(victim.yaw() + turn);
                    // With this sin / -cos pair, yaw 0 steps by (0, -1) in x and z, and yaw 90
                    // steps by (1, 0).
                    double deltaX = Math.sin(facing);
                    double deltaZ = -Math.cos(facing);
                    for (double wiggle : SPOT_DISTANCES) {
                        // Reach never falls below SPOT_MIN_DISTANCE. For example, a distance of
                        // 1.0 with the -1.0 offset would give 0, so 1.5 is used.
                        double reach = Math.max(SPOT_MIN_DISTANCE, distance + wiggle);
                        Optional<Point> spot = floorAt(world, feet, feet.x() + deltaX * reach, feet.z() + deltaZ * reach, needSight);
                        if (spot.isPresent()) {
                            return spot;
                        }
                    }
                }
            }
        } catch (RuntimeException unreadable) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * The stand-able spot at {@code (x, z)} nearest the victim's height: solid floor, {@link #ACTOR_ROOM} blocks of
     * headroom and, when asked, a clear line to the victim's torso.
     */
    private static Optional<Point> floorAt(World world, Point feet, double x, double z, boolean needSight) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // The 1.0E-6 nudge keeps a height that float error left just under a whole block from
        // dropping a level. For example, 63.9999996 floors to 64 rather than 63.
        int victimY = (int) Math.floor(feet.y() + 1.0E-6);
        // A spot in the victim's own block column is never offered, whatever its floor.
        if (blockX == (int) Math.floor(feet.x()) && blockZ == (int) Math.floor(feet.z())) {
            return Optional.empty(); /* the victim's own column */
        }
        for (int up : SPOT_HEIGHTS) {
            int y = victimY + up;
            if (!world.getBlockAt(blockX, y - 1, blockZ).getType().isSolid()) {
                continue;
            }
            if (!room(world, blockX, y, blockZ)) {
                continue;
            }
            // The spot is centred in its block and stands at the floor's top face.
            Point spot = new Point(blockX + 0.5, y, blockZ + 0.5);
            // Sight is checked between the two torso heights, 1.2 above the victim's feet and 1.2
            // above the spot, so a low step or slab between them does not block the line.
            if (!needSight || clearBetween(world, feet.plus(0.0, 1.2, 0.0), spot.plus(0.0, 1.2, 0.0))) {
                return Optional.of(spot);
            }
        }
        return Optional.empty();
    }

    /** Whether {@link #ACTOR_ROOM} blocks at and above {@code (x, y, z)} are neither solid nor lava. */
    private static boolean room(World world, int x, int y, int z) {
        for (int up = 0; up < ACTOR_ROOM; up++) {
            Material block = world.getBlockAt(x, y + up, z).getType();
            // Lava is refused even though it is not solid.
            if (block.isSolid() || block == Material.LAVA) {
                return false;
            }
        }
        return true;
    }

    /** Whether no solid block stands strictly between {@code from} and {@code to}, sampled every quarter block. */
    private static boolean clearBetween(World world, Point from, Point to) {
        double length = Math.sqrt(Math.pow(to.x() - from.x(), 2) + Math.pow(to.y() - from.y(), 2) + Math.pow(to.z() - from.z(), 2));
        // At least one step is taken. Samples skip both ends, so a line shorter than 0.25 block
        // checks no blocks and counts as clear. For example, a length of 2.0 gives 8 steps and 7
        // samples.
        int steps = Math.max(1, (int) Math.ceil(length / 0.25));
        for (int step = 1; step < steps; step++) {
            double fraction = step / (double) steps;
            int x = (int) Math.floor(from.x() + (to.x() - from.x()) * fraction);
            int y = (int) Math.floor(from.y() + (to.y() - from.y()) * fraction);
            int z = (int) Math.floor(from.z() + (to.z() - from.z()) * fraction);
            if (world.getBlockAt(x, y, z).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether {@code at} can stand where it is: integer height on a solid block with {@link #ACTOR_ROOM} blocks of
     * headroom.
     */
    private boolean standsAt(Location at) {
        /* A Folia caller outside the owning region answers "not stand-able" rather than throwing. */
        try {
            if (threads.folia() && !Bukkit.isOwnedByCurrentRegion(at)) {
                return false;
            }
            World world = at.getWorld();
            int x = at.getBlockX();
            int z = at.getBlockZ();
            double y = at.getY();
            // Only a near-integer height counts as standing, so 64.0 can pass but 64.3 cannot.
            return Math.abs(y - Math.rint(y)) < 1.0E-6
                    && world.getBlockAt(x, (int) Math.rint(y) - 1, z).getType().isSolid()
                    && room(world, x, (int) Math.rint(y), z);
        } catch (RuntimeException unreadable) {
            return false;
        }
    }

    /**
     * The players in {@code world} within {@link #ACTOR_AUDIENCE_RADIUS} of {@code place} whose client is at least
     * the version {@code kind} needs; players with an unknown version are included.
     */
    private List<UUID> audience(World world, Location place, ActorKind kind) {
        GameVersion since = GameVersion.of(1, kind.sinceMinor(), kind.sincePatch());
        // Squared distances are compared to avoid a square root: 64 blocks becomes 4096.
        double reach = ACTOR_AUDIENCE_RADIUS * ACTOR_AUDIENCE_RADIUS;
        List<UUID> viewers = new ArrayList<>();
        for (Player watcher : world.getPlayers()) {
            UUID id = watcher.getUniqueId();
            if (watcher.getLocation().distanceSquared(place) <= reach
                    && clients.version(id).map(version -> version.atLeast(since)).orElse(true)) {
                viewers.add(id);
            }
        }
        return viewers;
    }

    /** The highest standing spot in {@code place}'s column from {@link #GROUND_SEARCH_UP} blocks above down to
     * {@link #GROUND_SEARCH_DOWN} blocks below its height; the asked height when none is found or the column can't
     * be read. */
    private double groundUnder(Location place) {
        World world = place.getWorld();
        int x = place.getBlockX();
        int z = place.getBlockZ();
        int feet = place.getBlockY();
        try {
            /* A Folia caller outside the owning region keeps the asked height rather than throwing. */
            if (threads.folia() && !Bukkit.isOwnedByCurrentRegion(place)) {
                return place.getY();
            }
            // The scan covers nine floors, from two above down to six below, and takes the highest
            // one that has two free blocks over it. That is fewer blocks than ACTOR_ROOM.
            for (int floor = feet + GROUND_SEARCH_UP; floor >= feet - GROUND_SEARCH_DOWN; floor--) {
                if (world.getBlockAt(x, floor - 1, z).getType().isSolid()
                        && !world.getBlockAt(x, floor, z).getType().isSolid()
                        && !world.getBlockAt(x, floor + 1, z).getType().isSolid()) {
                    // The floor comes back as a whole-block height.
                    return floor;
                }
            }
        } catch (RuntimeException unreadable) {
            return place.getY();
        }
        return place.getY();
    }

    /**
     * {@code at} in the victim's detached world if one is recorded and loaded, otherwise in the world the player is
     * currently in.
     */
    private Optional<Location> placeBeside(UUID target, Point at) {
        // A world recorded by spot() takes priority. If that world is no longer loaded, getWorld
        // gives null, the optional empties, and the player's current world is used instead.
        Optional<World> world = Optional.ofNullable(detachedWorlds.get(target))
                .map(Bukkit::getWorld)
                .or(() -> present(target).map(Player::getWorld));
        return world.map(real -> new Location(real, at.x(), at.y(), at.z()));
    }

    private static Optional<Player> present(UUID target) {
        return Optional.ofNullable(Bukkit.getPlayer(target));
    }

    private static void drop(Location place, ItemStack item) {
        Item dropped = place.getWorld().dropItemNaturally(place, item);
        // PICKUP_DELAY_TICKS is 20, which is one second at 20 ticks per second.
        dropped.setPickupDelay(PICKUP_DELAY_TICKS);
    }
}
