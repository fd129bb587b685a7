// Stand-in for the Bukkit API type org.bukkit.Server (host program not available here): the in-memory server itself,
// holding worlds, online players, entities, plug-ins, the scheduler, commands and the main-thread tick. Players in one
// world see each other (no tracking range): a join spawns them to each other, a quit destroys the leaver for the rest.
package org.bukkit;

import com.destroystokyo.paper.event.server.ServerTickEndEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityTypes;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

public class Server {
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    /** Players whose quit is under way; a kick from a quit listener does not quit them twice. */
    private final java.util.Set<Player> leaving = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();
    private final AtomicInteger entityIds = new AtomicInteger();
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager services = new ServicesManager();
    private final CommandMap commands = new CommandMap();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    /** Declared permissions from plugin.yml files: node -> {default, children}. */
    private final Map<String, Object[]> permissions = new ConcurrentHashMap<>();
    private volatile Thread mainThread = Thread.currentThread();
    private volatile int tick;

    public Server() {
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
        builtin("kick", (sender, args) -> {
            Player target = getPlayerExact(args[0]);
            String reason = args.length > 1 ? rest(args) : "Kicked by an operator";
            if (target == null) { sender.sendMessage("No player was found"); return; }
            target.kickPlayer(reason);
            sender.sendMessage("Kicked " + target.getName() + ": " + reason);
        });
        builtin("ban", (sender, args) -> {
            String reason = args.length > 1 ? rest(args) : "Banned by an operator.";
            banned.add(args[0].toLowerCase(Locale.ROOT));
            Player target = getPlayerExact(args[0]);
            if (target != null) target.kickPlayer("You are banned from this server. Reason: " + reason);
            sender.sendMessage("Banned " + args[0] + ": " + reason);
        });
        builtin("broadcast", (sender, args) -> broadcast(String.join(" ", args)));
        builtin("say", (sender, args) -> broadcast("[" + sender.getName() + "] " + String.join(" ", args)));
        standin.server.PluginHost.placeholder("WorldGuard");
        standin.packets.ClientLink.reset();
        standin.server.Regions.clear();
    }

    public String getName() { return "Paper"; }
    public String getVersion() { return "stand-in (MC: 1.21.4)"; }
    public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    /**
     * Fixed empty address and fixed port 25565; Paper reads both from server.properties.
     */
    public String getIp() { return ""; }
    public int getPort() { return 25565; }
    /**
     * A snapshot copy that later joins and quits do not change; Paper hands out a live
     * unmodifiable view of the online players.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }
    public PluginManager getPluginManager() { return plugins; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return services; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public CommandMap getCommandMap() { return commands; }
    public ServerTickManager getServerTickManager() { return new ServerTickManager(); }
    /**
     * True on the thread that built this server or, once tick has run, on whichever thread ran the
     * last tick; Paper's primary thread is its one fixed server thread.
     */
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    /**
     * The lookup is case-sensitive, so "World" finds nothing here; Paper lower-cases the name
     * first and would find the world.
     */
    public World getWorld(String name) { return worlds.get(name); }
    public Spigot spigot() { return new Spigot(); }

    public World getWorld(UUID id) {
        return worlds.values().stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Exact name first, else the shortest online name starting with the given text. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        return online.stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min((a, b) -> a.getName().length() - b.getName().length()).orElse(null);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        Command command = commands.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ---- stand-in controls: players, ticks, entities, permissions ----

    /** A player connects with the offline-mode UUID for the name. */
    public Player join(String name, boolean op) {
        return join(name, op, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** A player connects: PlayerSpawnLocationEvent, then PlayerJoinEvent. Null when the name is banned. */
    public Player join(String name, boolean op, UUID id) {
        if (banned.contains(name.toLowerCase(Locale.ROOT))) {
            System.out.println("[server] " + name + " is banned and cannot join");
            return null;
        }
        Player existing = getPlayerExact(name);
        if (existing != null) return existing;
        Player player = new Player(name, id, getWorld("world").getSpawnLocation());
        player.setOp(op);
        online.add(player);
        PlayerSpawnLocationEvent spawn = new PlayerSpawnLocationEvent(player, player.getLocation());
        plugins.callEvent(spawn);
        player.setLocation(spawn.getSpawnLocation());
        PlayerJoinEvent joined = new PlayerJoinEvent(player, name + " joined the game");
        plugins.callEvent(joined);
        if (joined.getJoinMessage() != null) broadcast(joined.getJoinMessage());
        // Entity tracking (no range): the joiner and every other player in its world are spawned to each other.
        if (online.contains(player)) for (Player other : player.getWorld().getPlayers()) {
            if (other == player) continue;
            standin.packets.ClientLink.send(player, spawnOf(other));
            standin.packets.ClientLink.send(other, spawnOf(player));
        }
        return player;
    }

    /** A player disconnects: the open inventory is closed, then PlayerQuitEvent. */
    public void quit(Player player) {
        if (!online.contains(player) || !leaving.add(player)) return;
        player.closeInventory();
        PlayerQuitEvent left = new PlayerQuitEvent(player, player.getName() + " left the game");
        plugins.callEvent(left);
        online.remove(player);
        for (Player other : player.getWorld().getPlayers()) {
            standin.packets.ClientLink.send(other, new WrapperPlayServerDestroyEntities(player.getEntityId()));
        }
        player.remove();
        standin.packets.ClientLink.forget(player.getUniqueId());
        leaving.remove(player);
        if (left.getQuitMessage() != null) broadcast(left.getQuitMessage());
    }

    /** The packet a 1.21.4 server spawns a player entity with for another client. */
    private static WrapperPlayServerSpawnEntity spawnOf(Player player) {
        Location at = player.getLocation();
        return new WrapperPlayServerSpawnEntity(player.getEntityId(), Optional.of(player.getUniqueId()), EntityTypes.PLAYER,
                new Vector3d(at.getX(), at.getY(), at.getZ()), at.getPitch(), at.getYaw(), at.getYaw(), 0, Optional.empty());
    }

    /** One server tick on the calling (main) thread: clients' answers, due tasks, entity upkeep, then ServerTickEndEvent. */
    public void tick() {
        mainThread = Thread.currentThread();
        int now = ++tick;
        standin.packets.ClientLink.tick();
        scheduler.runDue(now);
        entities.values().forEach(Entity::tick);
        plugins.callEvent(new ServerTickEndEvent(now));
    }

    public int currentTick() { return tick; }

    /** Disables every plug-in and stops the async workers. */
    public void shutdown() {
        plugins.disablePlugins();
        scheduler.shutdown();
    }

    public void broadcast(String text) {
        online.forEach(p -> p.sendMessage(text));
        console.sendMessage(text);
    }

    public int nextEntityId() { return entityIds.incrementAndGet(); }
    public void addEntity(Entity entity) { entities.put(entity.getEntityId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getEntityId()); }
    public Entity entity(int id) { return entities.get(id); }
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    /** Records a permission declared in a plugin.yml. */
    public void declarePermission(String node, String byDefault, Map<String, Boolean> children) {
        permissions.put(node.toLowerCase(Locale.ROOT), new Object[] {byDefault == null ? "op" : byDefault, children});
    }

    /** Bukkit's permission resolution: declared defaults (with children), then explicit nodes (with children); undeclared nodes follow op. */
    public boolean hasPermission(boolean op, Map<String, Boolean> explicit, String node) {
        Map<String, Boolean> effective = new HashMap<>();
        permissions.forEach((name, declared) -> {
            String byDefault = String.valueOf(declared[0]).toLowerCase(Locale.ROOT);
            // Only "true", "false", "not op", "notop" and "!op" are told apart, and any other text
            // counts as op, so "not_op" grants to operators here; Bukkit strips non-letters before
            // matching and reads "not_op" as not-op.
            boolean on = switch (byDefault) {
                case "true" -> true;
                case "false" -> false;
                case "not op", "notop", "!op" -> !op;
                default -> op;
            };
            if (on) grant(effective, name, true);
        });
        explicit.forEach((name, value) -> grant(effective, name.toLowerCase(Locale.ROOT), value));
        Boolean found = effective.get(node.toLowerCase(Locale.ROOT));
        return found != null ? found : !permissions.containsKey(node.toLowerCase(Locale.ROOT)) && op;
    }

    @SuppressWarnings("unchecked")
    private void grant(Map<String, Boolean> effective, String node, boolean value) {
        effective.put(node, value);
        Object[] declared = permissions.get(node);
        if (declared == null || declared[1] == null) return;
        ((Map<String, Boolean>) declared[1]).forEach((child, childValue) ->
                grant(effective, child.toLowerCase(Locale.ROOT), value == childValue));
    }

    private void builtin(String name, BiConsumer<CommandSender, String[]> body) {
        commands.register(new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Only op status is checked; on a real server these vanilla commands check their
                // own permission nodes, such as minecraft.command.kick.
                if (!sender.isOp()) {
                    sender.sendMessage("You do not have permission to use this command.");
                } else if (args.length == 0 && !name.equals("broadcast") && !name.equals("say")) {
                    sender.sendMessage("Usage: /" + name + " <player> [reason]");
                } else {
                    body.accept(sender, args);
                }
                return true;
            }
        });
    }

    private static String rest(String[] args) {
        return String.join(" ", Arrays.copyOfRange(args, 1, args.length));
    }

    /** Spigot's extra server settings (spigot.yml). */
    public static final class Spigot {
        /**
         * Always a fresh section holding just the player tracking range of 48, not the contents of
         * the server's spigot.yml as on Spigot or Paper.
         */
        public ConfigurationSection getConfig() {
            return new ConfigurationSection(Map.of("world-settings.default.entity-tracking-range.players", 48));
        }
    }
}
