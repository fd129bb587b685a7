// The stand-in server's console (the host program's console is not available here): runs one line at a time, either a
// stand-in verb that plays the part of players through their simulated clients (see HELP) or a command for the server
// console. Verbs that take time (wait, fight) keep the console busy for that many ticks.
package standin.console;

import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.protocol.world.Location;
import italy.mlsac.net.libs.packetevents.api.util.Vector3f;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityMetadata;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnLivingEntity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import standin.backend.BackendStandIn;
import standin.packets.ClientLink;
import standin.server.Regions;

public final class Console {
    public static final String HELP = String.join("\n",
            "join NAME [op] [bedrock] [VERSION]  a player connects (op: as operator; bedrock: with a Floodgate UUID;",
            "                               VERSION: its client's release, e.g. 1.19, instead of 1.21.4)",
            "quit NAME                      the player disconnects",
            "op NAME                        makes the player an operator",
            "perm NAME NODE [true|false]    sets a permission node",
            "as NAME TEXT                   the player chats, or runs TEXT when it starts with /",
            "move NAME X Y Z                the client moves the player",
            "look NAME YAW PITCH            the client turns the player",
            "attack NAME TARGET             the client attacks another player",
            "swing NAME                     the client swings its main hand",
            "confirm NAME ID                the client sends a teleport confirm with that id (forged if never sent)",
            "tickend NAME COUNT             the client sends COUNT client-tick-end packets at once",
            "fight A B TICKS steady|snap    A's client fights B (B circles A) with steady or snapping aim",
            "crystal A B [anchor]           A blows up an end crystal (or a charged respawn anchor) next to B; both hold totems",
            "click NAME SLOT [right|shift]  a click in the player's open menu",
            "view NAME                      prints the player's open menu",
            "give NAME MATERIAL [COUNT]     puts items in the player's inventory",
            "damage NAME AMOUNT [BY]        hurts the player (BY: the attacking player)",
            "gamemode NAME MODE             survival, creative, adventure or spectator",
            "region add ID WORLD X1 Y1 Z1 X2 Y2 Z2   a WorldGuard cuboid region",
            "backend stop|start             stops the backend stand-in / starts a fresh one on the same port",
            "peer SERVER alert PLAYER PROBABILITY|version V   another server (same key) opens its session and reports an alert on its player / asks for updates as build V",
            "wait TICKS                     lets the server run TICKS ticks before the next line",
            "stop                           disables the plug-ins and stops",
            "anything else                  a command on the server console (mlsac status, kick A, ...)");

    private final Server server;
    private final List<Fight> fights = new ArrayList<>();
    private BackendStandIn backend;
    private int waiting;

    /** backend: the in-process backend stand-in, or null without one; the console stops it at stop. */
    public Console(Server server, BackendStandIn backend) {
        this.server = server;
        this.backend = backend;
        // A short line for each virtual entity (nametags) a plug-in shows a player or takes away.
        ClientLink.onSend((player, packet) -> {
            if (packet instanceof WrapperPlayServerSpawnEntity spawn) {
                packetLine(player, "spawn #" + spawn.getEntityId() + " " + spawn.getEntityType().getName());
            } else if (packet instanceof WrapperPlayServerSpawnLivingEntity spawn) {
                packetLine(player, "spawn #" + spawn.getEntityId() + " " + spawn.getEntityType().getName());
            } else if (packet instanceof WrapperPlayServerDestroyEntities destroy) {
                packetLine(player, "destroy" + Arrays.stream(destroy.getEntityIds()).mapToObj(id -> " #" + id).collect(Collectors.joining()));
            } else if (packet instanceof WrapperPlayServerEntityMetadata data) {
                data.getEntityMetadata().forEach(entry -> {
                    Object value = entry.getValue() instanceof Optional<?> o ? o.orElse(null) : entry.getValue();
                    if (value instanceof BaseComponent text) {
                        packetLine(player, "text #" + data.getEntityId() + " \"" + BaseComponent.toPlainText(text) + "\"");
                    }
                });
            }
        });
    }

    /** True while a wait or a fight still runs: the next line waits. */
    public boolean busy() {
        return waiting > 0 || !fights.isEmpty();
    }

    /** One tick: every fight's client sends this tick's packets, then the server ticks. */
    public void tick() {
        fights.removeIf(Fight::step);
        server.tick();
        if (waiting > 0) waiting--;
    }

    /** Runs one line; false once it was stop. */
    public boolean exec(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "help" -> System.out.println(HELP);
                case "join" -> join(w);
                case "quit" -> server.quit(player(w[1]));
                case "op" -> player(w[1]).setOp(true);
                case "perm" -> player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
                case "as" -> player(w[1]).chat(line.trim().split("\\s+", 3)[2]);
                case "move" -> ClientLink.play(player(w[1]), new WrapperPlayClientPlayerFlying(true, false, onGround(w),
                        new Location(num(w[2]), num(w[3]), num(w[4]), 0, 0)));
                case "look" -> look(player(w[1]), (float) num(w[2]), (float) num(w[3]));
                case "attack" -> attack(player(w[1]), player(w[2]));
                case "swing" -> swing(player(w[1]));
                case "confirm" -> ClientLink.play(player(w[1]), new WrapperPlayClientTeleportConfirm(Integer.parseInt(w[2])));
                case "tickend" -> {
                    Player player = player(w[1]);
                    for (int i = Integer.parseInt(w[2]); i > 0; i--) ClientLink.play(player, new PacketWrapper<>(PacketType.Play.Client.CLIENT_TICK_END));
                }
                case "fight" -> fights.add(new Fight(player(w[1]), player(w[2]), Integer.parseInt(w[3]), w[4].equalsIgnoreCase("snap")));
                case "crystal" -> crystal(player(w[1]), player(w[2]), w.length > 3 && w[3].equalsIgnoreCase("anchor"));
                case "click" -> player(w[1]).clickSlot(Integer.parseInt(w[2]), w.length < 4 ? ClickType.LEFT
                        : w[3].equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.RIGHT);
                case "view" -> {
                    Inventory top = player(w[1]).getOpenTop();
                    System.out.println("[view " + w[1] + "] " + (top == null ? "no menu open" : ChatColor.stripColor(top.describe())));
                }
                case "give" -> player(w[1]).getInventory().addItem(new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "damage" -> {
                    if (w.length > 3) player(w[1]).damage(num(w[2]), player(w[3]));
                    else player(w[1]).damage(num(w[2]));
                }
                case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
                case "region" -> Regions.define(w[3], w[2], (int) num(w[4]), (int) num(w[5]), (int) num(w[6]),
                        (int) num(w[7]), (int) num(w[8]), (int) num(w[9]));
                case "backend" -> {
                    if (backend == null) throw new IllegalArgumentException("no backend stand-in (start with --key)");
                    if (w[1].equalsIgnoreCase("stop")) backend.stop();
                    else if (w[1].equalsIgnoreCase("start")) backend = backend.fresh();
                    else throw new IllegalArgumentException("backend stop|start");
                    System.out.println("[backend] " + (w[1].equalsIgnoreCase("stop") ? "stopped" : "listening again") + " on port " + backend.port());
                }
                case "peer" -> peer(w);
                case "wait" -> waiting = Integer.parseInt(w[1]);
                case "stop" -> {
                    System.out.println("[Server] Stopping the server");
                    server.shutdown();
                    if (backend != null) backend.stop();
                    return false;
                }
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException bad) {
            System.out.println("[console] Cannot run \"" + line.trim() + "\": " + bad + " (help lists the verbs)");
            if (!(bad instanceof IllegalArgumentException || bad instanceof IndexOutOfBoundsException)) bad.printStackTrace(System.out);
        }
        return true;
    }

    /** join NAME [op] [bedrock] [VERSION]. */
    private void join(String[] w) {
        boolean op = false, bedrock = false;
        ClientVersion release = null;
        for (String word : List.of(w).subList(2, w.length)) {
            switch (word.toLowerCase(Locale.ROOT)) {
                case "op" -> op = true;
                case "bedrock" -> bedrock = true;
                default -> release = ClientVersion.valueOf("V_" + word.replace('.', '_'));
            }
        }
        ClientLink.release(w[1], release);
        // Floodgate gives a Bedrock player the UUID 0-XUID (zero high half); this XUID comes from the name.
        if (bedrock) server.join(w[1], op, new UUID(0L, Integer.toUnsignedLong(w[1].hashCode())));
        else server.join(w[1], op);
    }

    /** peer SERVER alert PLAYER PROBABILITY | peer SERVER version V: another server at 127.0.0.1, one port above this one. */
    private void peer(String[] w) {
        if (backend == null) throw new IllegalArgumentException("no backend stand-in (start with --key)");
        boolean alert = w[2].equalsIgnoreCase("alert");
        if (!alert && !w[2].equalsIgnoreCase("version")) throw new IllegalArgumentException("peer SERVER alert|version ...");
        // Unless it says otherwise, the other server runs this server's build of the plug-in.
        Plugin mlsac = server.getPluginManager().getPlugin("MLSAC");
        String version = !alert ? w[3] : mlsac == null ? "" : mlsac.getDescription().getVersion();
        Peer peer = new Peer(w[1], server.getPort() + 1, backend.port(), version);
        if (alert) peer.alert(backend.key(), w[3], num(w[4]));
        else peer.checkUpdates();
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    /** Standing on a block: a whole Y with something solid below. */
    private boolean onGround(String[] w) {
        double y = num(w[3]);
        return y == Math.floor(y) && server.getWorlds().get(0).getBlockAt((int) Math.floor(num(w[2])), (int) y - 1,
                (int) Math.floor(num(w[4]))).getType().isSolid();
    }

    private static void look(Player player, float yaw, float pitch) {
        ClientLink.play(player, new WrapperPlayClientPlayerFlying(false, true, player.isOnGround(), new Location(0, 0, 0, yaw, pitch)));
    }

    private static void swing(Player player) {
        ClientLink.play(player, new WrapperPlayClientAnimation(InteractionHand.MAIN_HAND));
    }

    /** As a vanilla client: the attack, then the swing. */
    private static void attack(Player player, Entity target) {
        ClientLink.play(player, new WrapperPlayClientInteractEntity(target.getEntityId(),
                WrapperPlayClientInteractEntity.InteractAction.ATTACK, InteractionHand.MAIN_HAND, null, Optional.of(false)));
        swing(player);
    }

    /** A right click with the main hand on the top face of a block, then the swing. */
    private static void useOnTop(Player player, int x, int y, int z) {
        ClientLink.play(player, new WrapperPlayClientPlayerBlockPlacement(InteractionHand.MAIN_HAND, new Vector3i(x, y, z), 1,
                new Vector3f(0.5f, 1f, 0.5f), Optional.of(false), Optional.of(false), 0));
        swing(player);
    }

    private static void hold(Player player, int slot) {
        ClientLink.play(player, new WrapperPlayClientHeldItemChange(slot));
    }

    /** The yaw (Minecraft degrees) from one point towards another. */
    private static float yawTo(double fromX, double fromZ, double toX, double toZ) {
        return (float) Math.toDegrees(Math.atan2(-(toX - fromX), toZ - fromZ));
    }

    /** A looks at the ground block beside B, places a crystal on obsidian there (or an anchor, charged), and sets it off. */
    private void crystal(Player a, Player b, boolean anchor) {
        a.respawn();
        b.respawn();
        // Both carry a totem in the off hand, as crystal fighters do, and live through the blast.
        a.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        b.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        int x = b.getLocation().getBlockX() + 1, y = b.getLocation().getBlockY() - 1, z = b.getLocation().getBlockZ();
        look(a, yawTo(a.getLocation().getX(), a.getLocation().getZ(), x + 0.5, z + 0.5), 60f);
        a.getInventory().setItem(0, new ItemStack(anchor ? Material.RESPAWN_ANCHOR : Material.END_CRYSTAL, 64));
        a.getInventory().setItem(1, new ItemStack(Material.GLOWSTONE, 64));
        hold(a, 0);
        if (anchor) {
            useOnTop(a, x, y, z);
            hold(a, 1);
            useOnTop(a, x, y + 1, z);
            hold(a, 0);
            useOnTop(a, x, y + 1, z);
            return;
        }
        a.getWorld().getBlockAt(x, y, z).setType(Material.OBSIDIAN);
        useOnTop(a, x, y, z);
        server.getEntities().stream().filter(e -> e instanceof EnderCrystal && e.getLocation().getBlockX() == x
                && e.getLocation().getBlockZ() == z).reduce((first, last) -> last).ifPresent(crystal -> attack(a, crystal));
    }

    private static void packetLine(Player player, String text) {
        System.out.println("[to " + player.getName() + "] packet: " + text);
    }

    /**
     * A's simulated client for a fight: B circles A at 3 blocks, 3 degrees a tick; each tick A sends a rotation towards
     * B, and every 10 ticks an attack and a swing. Steady aim follows B evenly with a little noise; snapping aim jumps
     * past B to one side and then the other every tick.
     */
    private static final class Fight {
        private final Player a;
        private final Player b;
        private final boolean snap;
        private final Random random = new Random(7);
        private int left;
        private int step;
        private float track;
        private float yaw;
        private float pitch;

        Fight(Player a, Player b, int ticks, boolean snap) {
            this.a = a;
            this.b = b;
            this.left = ticks;
            this.snap = snap;
            this.track = a.getLocation().getYaw();
            this.yaw = track;
        }

        /** Sends this tick's packets; true once the fight is over. */
        boolean step() {
            if (left-- <= 0 || !a.isOnline() || !b.isOnline()) return true;
            // A fallen fighter's client clicks respawn.
            a.respawn();
            b.respawn();
            step++;
            org.bukkit.Location at = a.getLocation();
            double angle = Math.toRadians(step * 3.0);
            double bx = at.getX() + 3 * Math.cos(angle), bz = at.getZ() + 3 * Math.sin(angle);
            ClientLink.play(b, new WrapperPlayClientPlayerFlying(true, false, true, new Location(bx, at.getY(), bz, 0, 0)));
            // A client's yaw runs on past +-180, so the aim follows B without wrapping.
            track += (float) (((yawTo(at.getX(), at.getZ(), bx, bz) - track) % 360 + 540) % 360 - 180);
            float aim = track;
            if (!snap) {
                yaw = aim + (float) (random.nextGaussian() * 0.05);
                pitch = (float) (random.nextGaussian() * 0.05);
            } else {
                // Each tick jumps past B to the other side, by 10 to 25 degrees.
                float over = (10 + random.nextFloat() * 15) * (step % 2 == 0 ? 1 : -1);
                yaw = aim + over;
                pitch = over / 3;
            }
            look(a, yaw, pitch);
            if (step % 10 == 0) attack(a, b);
            return false;
        }
    }
}
