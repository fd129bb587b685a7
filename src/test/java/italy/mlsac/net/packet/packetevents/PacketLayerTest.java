/*
 * Tests the packet layer on the bundled packetevents runtime, started fresh for each test and shut
 * down after, with a joined player Steve whose client packets ClientLink feeds in. One test
 * registers four inbound listeners out of order and checks they run early, normal, late, observe,
 * with a cancel made in normal visible to those after it. The other sends a flying packet, two
 * entity interactions and a teleport confirm, and checks they come out as MovementPacket,
 * AttackPacket and TeleportConfirmPacket records, with the non-attack interaction dropped.
 */
package italy.mlsac.net.packet.packetevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.protocol.world.Location;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity.InteractAction;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.packet.AttackPacket;
import italy.mlsac.net.packet.InboundPacket;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.MovementPacket;
import italy.mlsac.net.packet.TeleportConfirmPacket;
import italy.mlsac.net.platform.GameVersion;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.packets.ClientLink;

/** The packet layer started as PluginRuntime.startPacketLibrary starts it, fed by the stand-in's simulated client. */
class PacketLayerTest {
    /**
     * A do-nothing logger built with Proxy: methods with a boolean result answer false and all
     * others answer null, which fits void methods and object results.
     */
    private static final PluginLog QUIET = (PluginLog) Proxy.newProxyInstance(PluginLog.class.getClassLoader(),
            new Class<?>[] {PluginLog.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);

    private PacketEventsRuntime runtime;
    private PacketEventsLayer layer;
    private Player steve;

    @BeforeEach
    void start() throws Exception {
        // Steve joins a new Server so the packets fed in below have a player to belong to.
        steve = new Server().join("Steve", false);
        runtime = PacketEventsRuntime.start(null); // the stand-in builder does not look at the plug-in
        // The layer decodes for game version 1.21.4 and logs to the silent proxy.
        layer = new PacketEventsLayer(runtime, GameVersion.of(1, 21, 4), QUIET);
    }

    @AfterEach
    void stop() {
        // The layer is closed before the runtime it was built on is stopped.
        layer.close();
        runtime.stop();
    }

    @Test
    void listenersRunInOrderAndLaterOnesSeeAnEarlierCancel() {
        List<String> seen = new ArrayList<>();
        // Registered out of order: the ListenerOrder decides, not the registration order.
        layer.onInbound(MovementPacket.class, ListenerOrder.OBSERVE,
                c -> seen.add("observe cancelled=" + c.cancelled()));
        layer.onInbound(MovementPacket.class, ListenerOrder.LATE,
                c -> seen.add("late cancelled=" + c.cancelled() + " earlier=" + c.packet().cancelledEarlier()));
        layer.onInbound(MovementPacket.class, ListenerOrder.NORMAL, c -> {
            seen.add("normal cancelled=" + c.cancelled());
            c.cancel();
        });
        layer.onInbound(MovementPacket.class, ListenerOrder.EARLY, c -> seen.add("early cancelled=" + c.cancelled()));

        // The assertion follows with no wait, so all four listeners must have run by the time
        // receive returns.
        ClientLink.receive(steve,
                new WrapperPlayClientPlayerFlying(true, false, true, new Location(3, 64, 3, 0, 0)));

        // Early and normal see the packet uncancelled; once normal cancels, late sees both the
        // cancel and cancelledEarlier on the packet, and observe still runs and sees the cancel.
        assertEquals(List.of("early cancelled=false", "normal cancelled=false",
                "late cancelled=true earlier=true", "observe cancelled=true"), seen);
    }

    @Test
    void flyingAttackAndTeleportConfirmAreDecodedIntoTheProjectsRecords() {
        List<InboundPacket> got = new ArrayList<>();
        layer.onInbound(MovementPacket.class, ListenerOrder.NORMAL, c -> got.add(c.packet()));
        layer.onInbound(AttackPacket.class, ListenerOrder.NORMAL, c -> got.add(c.packet()));
        layer.onInbound(TeleportConfirmPacket.class, ListenerOrder.NORMAL, c -> got.add(c.packet()));

        // Reading nanoTime before and after the receive brackets the packet's receivedNanos,
        // proving it is stamped during the call.
        long before = System.nanoTime();
        ClientLink.receive(steve,
                new WrapperPlayClientPlayerFlying(true, true, false, new Location(1.5, 70.25, -2.0, 91.5f, -12.5f)));
        long after = System.nanoTime();
        // Only the attack action of an entity interaction is an attack.
        ClientLink.receive(steve, new WrapperPlayClientInteractEntity(
                41, InteractAction.INTERACT, InteractionHand.MAIN_HAND, new Vector3d(0, 0, 0), Optional.of(false)));
        // Only this attack on entity 42 becomes a record, so got ends with three entries.
        ClientLink.receive(steve, new WrapperPlayClientInteractEntity(
                42, InteractAction.ATTACK, InteractionHand.MAIN_HAND, new Vector3d(0, 0, 0), Optional.of(false)));
        ClientLink.receive(steve, new WrapperPlayClientTeleportConfirm(7));

        assertEquals(3, got.size(), got::toString);
        MovementPacket move = (MovementPacket) got.get(0);
        assertTrue(move.receivedNanos() >= before && move.receivedNanos() <= after);
        // Yaw and pitch come before the coordinates in the record, the reverse of their order in
        // the Location given above.
        assertEquals(new MovementPacket(steve.getUniqueId(), move.receivedNanos(),
                91.5f, -12.5f, true, 1.5, 70.25, -2.0, true, false, false), move);
        AttackPacket attack = (AttackPacket) got.get(1);
        // The attack record carries the attacked entity id 42 and Steve's id.
        assertEquals(new AttackPacket(steve.getUniqueId(), attack.receivedNanos(), 42, false), attack);
        // Compared whole, with player and teleport id 7 but no receive time, unlike the other two
        // records.
        assertEquals(new TeleportConfirmPacket(steve.getUniqueId(), 7), got.get(2));
    }
}
