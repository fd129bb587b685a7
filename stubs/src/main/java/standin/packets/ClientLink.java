// The stand-in's wire between simulated clients and the packetevents stand-in: packets a client
// raises go to the plug-in's packet listeners, packets sent to a client are recorded, handed to
// the client hook and answered like a vanilla client would (pong, window confirmation, teleport
// confirm) on the next tick(). What the server does with a client packet it lets through is
// applyToServer: a movement moves the player, an attack hits the target, a slot change changes the
// held slot, a block placement uses the held item on the block.
package standin.packets;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import italy.mlsac.net.libs.packetevents.api.protocol.teleport.RelativeFlag;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAttack;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPong;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientWindowConfirmation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPing;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPlayerPositionAndLook;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerWindowConfirmation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class ClientLink {
    private record Answer(Player player, PacketWrapper<?> packet) {}

    private static final Map<UUID, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, ClientVersion> RELEASES = new ConcurrentHashMap<>();
    private static final Map<UUID, List<PacketWrapper<?>>> SENT = new ConcurrentHashMap<>();
    private static final Queue<Answer> ANSWERS = new ConcurrentLinkedQueue<>();
    private static volatile BiConsumer<Player, PacketWrapper<?>> sendHook = (player, packet) -> {};
    private static final AtomicInteger TELEPORT_IDS = new AtomicInteger();

    private ClientLink() {}

    /** The release the named player's client speaks from its next connection on (null: the stand-in server's own). */
    public static void release(String name, ClientVersion version) {
        if (version == null) RELEASES.remove(name);
        else RELEASES.put(name, version);
    }

    /** The player's user, made on first use while the player is online; null for an unknown offline player. */
    public static User user(UUID id) {
        User known = USERS.get(id);
        if (known != null) return known;
        Player player = Bukkit.getPlayer(id);
        return player == null ? null : USERS.computeIfAbsent(id, key -> {
            EmbeddedChannel channel = new EmbeddedChannel();
            channel.pipeline().addLast(PacketEvents.DECODER_NAME, new ChannelInboundHandlerAdapter());
            channel.pipeline().addLast(PacketEvents.ENCODER_NAME, new ChannelOutboundHandlerAdapter());
            // Simulated clients speak the stand-in server's release unless given an older one.
            return new User(id, player.getName(), RELEASES.getOrDefault(player.getName(), ClientVersion.V_1_21_4), channel);
        });
    }

    public static User userOf(Object channel) {
        for (User user : USERS.values()) if (user.getChannel() == channel) return user;
        return null;
    }

    public static void forget(UUID id) {
        User user = USERS.remove(id);
        if (user != null) ((EmbeddedChannel) user.getChannel()).close();
    }

    /** A packet from the player's client: true when no listener cancelled it, so the caller applies it. */
    public static boolean receive(Player player, PacketWrapper<?> packet) {
        PacketReceiveEvent event = new PacketReceiveEvent(user(player.getUniqueId()), player, packet);
        call(event);
        event.getPostTasks().forEach(Runnable::run);
        return !event.isCancelled();
    }

    /** A packet from the player's client that the server applies unless a listener cancelled it. */
    public static void play(Player player, PacketWrapper<?> packet) {
        if (receive(player, packet)) applyToServer(player, packet);
    }

    /** What the server does with a client packet it lets through. */
    public static void applyToServer(Player player, PacketWrapper<?> packet) {
        if (packet instanceof WrapperPlayClientPlayerFlying flying) {
            Location at = player.getLocation();
            var to = flying.getLocation();
            if (flying.hasPositionChanged()) at = new Location(at.getWorld(), to.getX(), to.getY(), to.getZ(), at.getYaw(), at.getPitch());
            if (flying.hasRotationChanged()) {
                at.setYaw(to.getYaw());
                at.setPitch(to.getPitch());
            }
            player.moveTo(at, flying.isOnGround());
        } else if (packet instanceof WrapperPlayClientInteractEntity use
                && use.getAction() == WrapperPlayClientInteractEntity.InteractAction.ATTACK) {
            Entity target = Bukkit.getServer().entity(use.getEntityId());
            if (target != null) player.attack(target);
        } else if (packet instanceof WrapperPlayClientAttack attack) {
            Entity target = Bukkit.getServer().entity(attack.getEntityId());
            if (target != null) player.attack(target);
        } else if (packet instanceof WrapperPlayClientHeldItemChange held) {
            player.holdSlot(held.getSlot());
        } else if (packet instanceof WrapperPlayClientPlayerBlockPlacement place) {
            var at = place.getBlockPosition();
            player.useItemOn(player.getWorld().getBlockAt(at.getX(), at.getY(), at.getZ()), BlockFace.values()[place.getFaceId()]);
        }
    }

    /** A server teleport of the player: a position packet with a fresh teleport id, which the client confirms. */
    public static void teleport(Player player, Location to) {
        send(player, new WrapperPlayServerPlayerPositionAndLook(TELEPORT_IDS.incrementAndGet(),
            new Vector3d(to.getX(), to.getY(), to.getZ()), new Vector3d(0, 0, 0), to.getYaw(), to.getPitch(), new RelativeFlag(0)));
    }

    /** Forgets every user, recorded packet and pending answer (a new stand-in server). */
    public static void reset() {
        USERS.keySet().forEach(ClientLink::forget);
        SENT.clear();
        ANSWERS.clear();
        sendHook = (player, packet) -> {};
    }

    /** A packet the server itself sends to the player; it passes the listeners like any other. */
    public static void send(Player player, PacketWrapper<?> packet) {
        send(user(player.getUniqueId()), packet, false);
    }

    public static void send(User user, PacketWrapper<?> packet, boolean silent) {
        Player player = Bukkit.getPlayer(user.getUUID());
        PacketSendEvent event = new PacketSendEvent(user, player, packet);
        if (!silent) call(event);
        if (event.isCancelled()) return;
        PacketWrapper<?> out = event.packet();
        SENT.computeIfAbsent(user.getUUID(), key -> Collections.synchronizedList(new ArrayList<>())).add(out);
        if (player != null) {
            if (out instanceof WrapperPlayServerPing ping) {
                ANSWERS.add(new Answer(player, new WrapperPlayClientPong(ping.getId())));
            } else if (out instanceof WrapperPlayServerWindowConfirmation confirm) {
                ANSWERS.add(new Answer(player,
                    new WrapperPlayClientWindowConfirmation(confirm.getWindowId(), confirm.getActionId(), true)));
            } else if (out instanceof WrapperPlayServerPlayerPositionAndLook look) {
                ANSWERS.add(new Answer(player, new WrapperPlayClientTeleportConfirm(look.getTeleportId())));
            }
            sendHook.accept(player, out);
        }
        event.getPostTasks().forEach(Runnable::run);
        event.getTasksAfterSend().forEach(Runnable::run);
    }

    /** A packet the plug-in held and now lets through (receivePacketSilently): the server applies it. */
    public static void apply(User user, PacketWrapper<?> packet) {
        Player player = Bukkit.getPlayer(user.getUUID());
        if (player != null) applyToServer(player, packet);
    }

    /** The clients' answers to what they were sent since the last tick; the server calls this once a tick. */
    public static void tick() {
        for (int n = ANSWERS.size(); n > 0; n--) {
            Answer answer = ANSWERS.poll();
            if (USERS.containsKey(answer.player().getUniqueId())) receive(answer.player(), answer.packet());
        }
    }

    public static List<PacketWrapper<?>> sent(UUID player) {
        List<PacketWrapper<?>> sent = SENT.getOrDefault(player, List.of());
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public static void clearSent(UUID player) {
        SENT.remove(player);
    }

    public static void onSend(BiConsumer<Player, PacketWrapper<?>> hook) {
        sendHook = hook;
    }

    private static void call(PacketEvent event) {
        PacketEventsAPI<?> api = PacketEvents.getAPI();
        if (api != null && api.isInitialized()) api.getEventManager().callEvent(event);
    }
}
