// The stand-in's wire between simulated clients and the packetevents stand-in: packets a client
// raises go to the plug-in's packet listeners, packets sent to a client are recorded, handed to
// the client hook and answered like a vanilla client would (pong, window confirmation, teleport
// confirm) on the next tick().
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
import java.util.function.BiConsumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ClientLink {
    private record Answer(Player player, PacketWrapper<?> packet) {}

    private static final Map<UUID, User> USERS = new ConcurrentHashMap<>();
    private static final Map<UUID, List<PacketWrapper<?>>> SENT = new ConcurrentHashMap<>();
    private static final Queue<Answer> ANSWERS = new ConcurrentLinkedQueue<>();
    private static volatile BiConsumer<Player, PacketWrapper<?>> sendHook = (player, packet) -> {};
    private static volatile BiConsumer<Player, PacketWrapper<?>> applyHook = (player, packet) -> {};

    private ClientLink() {}

    /** The player's user, made on first use while the player is online; null for an unknown offline player. */
    public static User user(UUID id) {
        User known = USERS.get(id);
        if (known != null) return known;
        Player player = Bukkit.getPlayer(id);
        return player == null ? null : USERS.computeIfAbsent(id, key -> {
            EmbeddedChannel channel = new EmbeddedChannel();
            channel.pipeline().addLast(PacketEvents.DECODER_NAME, new ChannelInboundHandlerAdapter());
            channel.pipeline().addLast(PacketEvents.ENCODER_NAME, new ChannelOutboundHandlerAdapter());
            // Simulated clients speak the stand-in server's release.
            return new User(id, player.getName(), ClientVersion.V_1_21_4, channel);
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
        if (player != null) applyHook.accept(player, packet);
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

    public static void onApply(BiConsumer<Player, PacketWrapper<?>> hook) {
        applyHook = hook;
    }

    private static void call(PacketEvent event) {
        PacketEventsAPI<?> api = PacketEvents.getAPI();
        if (api != null && api.isInitialized()) api.getEventManager().callEvent(event);
    }
}
