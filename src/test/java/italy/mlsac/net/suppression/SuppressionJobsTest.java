/*
 * Checks suppression, where a flag step or a buffer percent rule applies actions to the flagged
 * player. Those actions include lag with effects, changes to damage dealt and taken, commands, a
 * weapon drop, an inventory shuffle and a launch. A rule fires once per upward crossing and is
 * reported to staff and to the backend. A console command that would op the player is blocked,
 * creative and Bedrock players are left alone, and effects pause inside a disabled WorldGuard
 * region. flaggedBy() joins the players, runs any extra console lines, and then starts the fight.
 */
package italy.mlsac.net.suppression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPlayerPositionAndLook;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.packets.ClientLink;

class SuppressionJobsTest {

    private static final Duration SOON = Duration.ofSeconds(10);

    /**
     * At 25% of the violation threshold, this rule raises damage taken by 200% for 60 s and
     * launches the player. Tests use it to see whether these two effects land.
     */
    private static final String SHOVE = """
            suppression:
              buffer-enabled: true
              buffer:
                - percent: 25
                  actions:
                    - type: damage_taken
                      percent: 200
                      seconds: 60
                    - type: launch
            """;

    /** Snapping aim buffers fast (alert threshold 0.5); the fight flags the cheater at buffer 30. */
    private static StandIn flaggedBy(String yaml, String... before) {
        // With a violation threshold of 30, a 25% buffer rule fires once the buffer reaches 7.5
        // (25% of 30), well before the first flag.
        StandIn server = new StandIn("alerts:\n  threshold: 0.5\nviolation:\n  threshold: 30\n" + yaml);
        server.awaitOutput("[Backend] Connected", SOON);
        server.exec("join Cheater");
        server.exec("join Victim");
        server.exec("join Staff op");
        // The extra lines run after the joins and before the fight, so items, gamemode or a
        // Bedrock fight are in place by the time rules fire.
        for (String line : before) server.exec(line);
        server.exec("fight Cheater Victim 60 snap");
        return server;
    }

    @Test
    void flagsAndBufferRulesSuppressTheCheater() {
        try (StandIn server = flaggedBy("""
                suppression:
                  steps:
                    - flag: 1
                      actions:
                        - type: lag
                          level: heavy
                          seconds: 60
                        - type: damage_dealt
                          percent: 50
                          seconds: 60
                        - type: command
                          command: "broadcast {PLAYER} is suppressed"
                        - type: command
                          command: "op {PLAYER}"
                  buffer-enabled: true
                  buffer:
                    - percent: 25
                      actions:
                        - type: damage_taken
                          percent: 200
                          seconds: 60
                        - type: drop_weapon
                        - type: shuffle_inventory
                        - type: launch
                """, "give Cheater diamond_sword", "give Cheater dirt 5", "give Cheater stone 7")) {
            // The staff summary names each buffer action in the order the config lists them.
            assertTrue(server.awaitOutput("[to Staff] [MLSAC] Cheater Suppression (Buffer ≥ 25%", SOON)
                    .endsWith("+200% taken 60s, drop weapon, shuffle, launch"));
            server.awaitOutput("[to Cheater] velocity:", SOON);
            server.awaitOutput("stage 1/1): lag heavy [delay,miss] 60s, -50% dmg 60s, cmd broadcast, cmd op", SOON);
            server.awaitOutput("[to Victim] Cheater is suppressed", SOON);
            // The op command is stopped by CommandGuard while broadcast runs and reaches Victim,
            // which is why Cheater is still not op below.
            server.awaitOutput("[CommandGuard] Blocked console command from suppression stage VL 1: op Cheater", SOON);
            server.awaitOutput("[backend] stored suppress event for Cheater", SOON);
            Player cheater = Bukkit.getPlayerExact("Cheater");
            assertFalse(cheater.isOp());
            assertTrue(Arrays.stream(cheater.getInventory().getContents())
                    .noneMatch(item -> item != null && item.getType() == Material.DIAMOND_SWORD));
            // The +200% taken rule turns 2 damage into 6 (2 + 2 × 200%), leaving health at 14 of
            // 20.
            assertTrue(server.exec("damage Cheater 2 Victim").contains("[to Cheater] hurt: 6.0 (health 14.0)"));
            // the buffer stays above 25% of the threshold: the rule fired on the one upward crossing only
            assertEquals(1, server.output().stream().filter(l -> l.contains("Suppression (Buffer ≥ 25%")).count());
        }
    }

    @Test
    void lagMissesHitsSetsBackTurnsAndGrounds() throws InterruptedException {
        try (StandIn server = flaggedBy("""
                suppression:
                  steps:
                    - flag: 1
                      actions:
                        - type: lag
                          level: heavy
                          effects: [miss, setback, ground, rotate]
                          seconds: 60
                """)) {
            server.awaitOutput("Suppression (Flag 1", SOON);
            UUID id = Bukkit.getPlayerExact("Cheater").getUniqueId();
            // Clears the packets sent so far, so only packets sent while the lag runs are
            // inspected.
            ClientLink.clearSent(id);
            // The miss effect drops the attack, so Victim logs no hurt line.
            assertFalse(server.exec("attack Cheater Victim").stream().anyMatch(l -> l.startsWith("[to Victim] hurt")));
            for (int i = 0; i < 200; i++) {
                // Makes 200 moves in steps of 0.25 block. Every 20th move, starting at i = 10,
                // lifts y to 64.5 as a jump, giving the setback and ground effects something to
                // act on.
                server.exec("move Cheater " + (0.5 + i * 0.25) + (i % 20 == 10 ? " 64.5" : " 64") + " 0.5");
                server.ticks(1);
                Thread.sleep(10);
            }
            List<WrapperPlayServerPlayerPositionAndLook> sent = ClientLink.sent(id).stream()
                    .filter(WrapperPlayServerPlayerPositionAndLook.class::isInstance)
                    .map(WrapperPlayServerPlayerPositionAndLook.class::cast).toList();
            // Setback teleports and view turns are told apart by the sign of the teleport id.
            assertTrue(sent.stream().anyMatch(p -> p.getTeleportId() > 0), "a setback teleport");
            assertTrue(sent.stream().anyMatch(p -> p.getTeleportId() < 0), "a view turn");
            // The ground effect answers the jump with a downward velocity of -0.2.
            assertTrue(server.output().contains("[to Cheater] velocity: 0.000 -0.200 0.000"), "the jump pushed down");
        }
    }

    @Test
    void creativeSuspectIsLeftAlone() {
        try (StandIn server = flaggedBy(SHOVE, "gamemode Cheater creative")) {
            server.awaitOutput("[to Staff] [MLSAC] Cheater Suppression (Buffer ≥ 25%", SOON);
            // Staff still sees the suppression line, but 2 damage stays 2.0 and no launch velocity
            // reaches the creative player.
            assertTrue(server.exec("damage Cheater 2 Victim").contains("[to Cheater] hurt: 2.0 (health 18.0)"));
            assertTrue(server.output().stream().noneMatch(l -> l.startsWith("[to Cheater] velocity")));
        }
    }

    @Test
    void bedrockSuspectIsLeftAlone() {
        // Rock (a Floodgate UUID) snaps first, then Cheater: only Cheater is suppressed.
        try (StandIn server = flaggedBy(SHOVE, "join Rock bedrock", "fight Rock Victim 60 snap")) {
            server.awaitOutput("[to Staff] [MLSAC] Cheater Suppression (Buffer ≥ 25%", SOON);
            assertTrue(server.exec("damage Rock 2 Victim").contains("[to Rock] hurt: 2.0 (health 18.0)"));
            assertTrue(server.output().stream().noneMatch(l -> l.contains("Rock Suppression") || l.startsWith("[to Rock] velocity")));
        }
    }

    @Test
    void effectsPauseInAnExemptRegion() {
        // The extra YAML disables the arena region for detection, and the pausing of suppression
        // is tested under the same key.
        try (StandIn server = flaggedBy(SHOVE + "detection:\n  worldguard:\n    disabled-regions: [arena]\n")) {
            server.awaitOutput("[to Staff] [MLSAC] Cheater Suppression (Buffer ≥ 25%", SOON);
            // The region is added only after the rule has fired, and 1.5,64,1.5 lies inside it, so
            // the 60 s effect is still running when Cheater enters.
            server.exec("region add arena world -10 60 -10 10 70 10");
            server.exec("move Cheater 1.5 64 1.5");
            // After 25 ticks in the region, 2 damage lands as 2.0 with no +200%, so the effect is
            // paused rather than counting as expired.
            server.exec("wait 25");
            assertTrue(server.exec("damage Cheater 2 Victim").contains("[to Cheater] hurt: 2.0 (health 18.0)"));
        }
    }
}
