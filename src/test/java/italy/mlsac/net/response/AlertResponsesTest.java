/*
 * Checks the responses that fire as the alert buffer rises. With troll enabled, a snapping fight
 * shuffles the cheater's inventory, launches him exactly once, and cuts the damage he takes by
 * 70%. The bundled config applies the cut but plays no tricks. The last test drives
 * DamageReductions directly: offer records a cut as a percent, and multiplier returns the damage
 * factor. That factor is 0.3 for 70%, 0.95 for 5%, and 1.0 once no cut applies.
 */
package italy.mlsac.net.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class AlertResponsesTest {

    private static final Duration SOON = Duration.ofSeconds(10);

    /** Snapping aim buffers fast (alert threshold 0.5); no flag resets the buffer on its way up. */
    private static StandIn fought(String yaml) {
        StandIn server = new StandIn("alerts:\n  threshold: 0.5\nviolation:\n  threshold: 1000\n" + yaml);
        server.awaitOutput("[Backend] Connected", SOON);
        server.exec("join Cheater");
        server.exec("join Victim");
        server.exec("join Staff op");
        // The sword, 5 dirt and 7 stone fill distinct slots, so a shuffle can produce a different
        // slot list from the one taken before.
        server.exec("give Cheater diamond_sword");
        server.exec("give Cheater dirt 5");
        server.exec("give Cheater stone 7");
        return server;
    }

    private static List<String> inventory() {
        // Each slot becomes its material name, or "-" when empty, so the two lists differ whenever
        // the shuffle moves items.
        return Arrays.stream(Bukkit.getPlayerExact("Cheater").getInventory().getContents())
                .map(item -> item == null ? "-" : item.getType().name()).toList();
    }

    @Test
    void risingBufferCutsDamageAndPlaysTricks() {
        try (StandIn server = fought("alert-responses:\n  troll:\n    enabled: true\n")) {
            List<String> before = inventory();
            server.exec("fight Cheater Victim 100 snap");
            // A single fight is enough to reach the shuffle, the launch and the 70% stage, since
            // the buffer only rises during it.
            server.awaitOutput("[to Staff] ▍ MLSAC Cheater Forced to shuffle his inventory", SOON);
            server.awaitOutput("[to Staff] Cheater was launched at buffer", SOON);
            assertTrue(server.output().stream().anyMatch(l -> l.startsWith("[to Cheater] velocity:")));
            assertNotEquals(before, inventory());
            // the 70% stage at buffer 30 runs for 16 s
            assertTrue(server.exec("damage Cheater 10").contains("[to Cheater] hurt: 3.0 (health 17.0)"));
            // the buffer kept rising past the launch bar: the trick fired on the one crossing only
            assertEquals(1, server.output().stream().filter(l -> l.contains("was launched")).count());
        }
    }

    @Test
    void bundledConfigCutsDamageWithoutTricks() throws InterruptedException {
        try (StandIn server = fought("")) {
            server.exec("fight Cheater Victim 100 snap");
            // the last answers may still be on their way: hurt by 1 until the 70% cut shows
            boolean cut = false;
            // Makes up to 15 tries, 100 ms apart with 2 ticks each. A hit of 1 reads 0.3 once the
            // 70% cut is active (1 × 0.3), while an earlier read still shows the full 1.
            for (int i = 0; i < 15 && !cut; i++, Thread.sleep(100)) {
                cut = server.exec("damage Cheater 1").stream().anyMatch(l -> l.startsWith("[to Cheater] hurt: 0.3 "));
                server.ticks(2);
            }
            assertTrue(cut);
            // None of the troll outputs appears, because the bundled config leaves the tricks off.
            assertTrue(server.output().stream().noneMatch(l -> l.contains("Forced to") || l.contains("launched")
                    || l.startsWith("[to Cheater] velocity")));
        }
    }

    @Test
    void onlyAStrongerOrLongerCutReplacesTheRunningOne() {
        DamageReductions reductions = new DamageReductions();
        UUID player = UUID.randomUUID();
        // The 70% cut is offered first, and the 5% offer that follows is weaker, so at time 1 000
        // the factor is still 0.3 (1 - 0.70).
        reductions.offer(player, 70, 16_000, 0);
        reductions.offer(player, 5, 8_000, 0);
        assertEquals(0.3, reductions.multiplier(player, 1_000), 1e-9);
        // After this offer the factor at 20 000 is 0.95 (1 - 0.05), and by 30 000 no cut is left,
        // giving 1.0.
        reductions.offer(player, 5, 30_000, 1_000);
        assertEquals(0.95, reductions.multiplier(player, 20_000), 1e-9);
        assertEquals(1.0, reductions.multiplier(player, 30_000));
    }
}
