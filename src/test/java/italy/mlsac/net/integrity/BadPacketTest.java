package italy.mlsac.net.integrity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import italy.mlsac.net.StandIn;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import java.time.Duration;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.packets.ClientLink;

class BadPacketTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    @Test
    void forgedTeleportConfirmsOverTheThresholdAreReportedOnce() {
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {console: true}\n")) {
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("wait 30");
            Player bob = Bukkit.getPlayerExact("Bob");
            for (int id = 900; id < 905; id++) ClientLink.receive(bob, new WrapperPlayClientTeleportConfirm(id));
            server.awaitOutput("[to Alice] [MLSAC] Bob sent 3 forged teleport confirms in 60 s", WAIT);
            server.awaitOutput("[MLSAC] [MLSAC] Bob sent 3 forged teleport confirms in 60 s", WAIT);
            server.exec("wait 10");
            assertEquals(2, server.output().stream().filter(line -> line.contains("forged teleport confirms in")).count());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    void tickEndSpamStrikesWhenPunishing() {
        try (StandIn server = new StandIn("_schema-version: 1\nviolation: {threshold: 5}\n"
                + "bad-packets: {punish: true, tick-end-burst: 20, tick-end-max-per-second: 25}\n")) {
            server.exec("join Bob");
            server.exec("wait 30");
            Player bob = Bukkit.getPlayerExact("Bob");
            for (int i = 0; i < 30; i++) ClientLink.receive(bob, new PacketWrapper(PacketType.Play.Client.CLIENT_TICK_END));
            server.awaitOutput("[MLSAC] [MLSAC] Bob flagged | VL 1", WAIT);
        }
    }
}
