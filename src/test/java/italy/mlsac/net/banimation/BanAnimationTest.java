/*
 * Runs ban animations end to end on a StandIn server. It covers the staff commands that list and
 * reload the bundled scripts, a flag whose penalty rung starts a script, inventory stripping, a
 * script chosen inside a rung, particle bursts, fallback for an unknown default, a quit during an
 * animation, and animations switched off. Tests then read the printed lines to see what reached
 * the victim and in what order.
 */
package italy.mlsac.net.banimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;

class BanAnimationTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    /**
     * Prefixes the schema version so the given YAML is read as current. It waits for the backend,
     * then joins an op staff player and a plain victim.
     */
    private static StandIn started(String yaml) {
        StandIn s = new StandIn("_schema-version: 1\n" + yaml);
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join Staff op");
        s.exec("join A");
        return s;
    }

    /** Where the first line starting so was printed, or -1. */
    private static int at(List<String> lines, String start) {
        // Scans from the front, so the index is that of the earliest match. Returning -1 makes the
        // ordering checks below fail when a line never appears.
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).startsWith(start)) return i;
        return -1;
    }

    @Test
    void animationListsAndReloadsTheBundledScripts() {
        try (StandIn s = started("")) {
            List<String> help = s.exec("as Staff /mlsac animation");
            assertTrue(help.contains("[to Staff] /mlsac animation list - list ban animations"), String.join("\n", help));
            List<String> list = s.exec("as Staff /mlsac animation list");
            // Six scripts are bundled, and classic_ban is marked as the default when the config
            // names no type.
            assertTrue(list.containsAll(List.of("[to Staff] Loaded: 6", "[to Staff] - classic_ban (default)",
                    "[to Staff] - warden_ban", "[to Staff] - shaxed")), String.join("\n", list));
            assertTrue(s.exec("mlsac animation reload").contains("[console] [MLSAC] Loaded 6 ban animations."));
            // test is not an action the animation command knows, so it only answers with the
            // unknown-action line.
            assertTrue(s.exec("mlsac animation test").contains("[console] [MLSAC] Unknown animation action test."));
        }
    }

    @Test
    void aFlagOnAnAnimationRungPlaysTheScriptThenBans() {
        // With threshold 0.5 the 100-hit snap fight flags the victim. Rung 1 puts {ANIMATION}
        // before the ban, so the warden script plays before the ban lands.
        try (StandIn s = started("alerts: {threshold: 0.5}\n"
                + "penalties: {animation: {type: warden_ban}, actions: {1: '{ANIMATION} ban {PLAYER} cheating'}}\n")) {
            s.exec("join B");
            s.exec("fight A B 100 snap");
            // Twenty seconds, longer than elsewhere, because the ban comes only after the whole
            // script has played.
            s.awaitOutput("[console] Banned A: cheating", Duration.ofSeconds(20));
            List<String> out = s.output();
            int flagged = at(out, "[to Staff] [MLSAC] A flagged | VL 1 |");
            int frozen = at(out, "[to A] effect: SLOWNESS");
            // The spawned entity id varies, so the warden spawn packet is found by pattern.
            // orElse("") gives indexOf a value not expected among the lines, so a missing spawn
            // yields -1.
            int actor = out.indexOf(out.stream().filter(l -> l.matches("\\[to A] packet: spawn #\\d+ minecraft:warden")).findFirst().orElse(""));
            int title = at(out, "[to A] title: Something stirs | behind you");
            int last = at(out, "[to A] title: BANNED | by MLSAC");
            int roar = at(out, "[to A] sound: ENTITY_WARDEN_ROAR");
            int banned = at(out, "[to A] kicked: You are banned from this server. Reason: cheating");
            // For the flag, it is only checked that the line appears. The rest must follow
            // strictly in this order: slowness, warden spawn, opening title, roar, BANNED title,
            // then the kick.
            assertTrue(0 <= flagged && 0 <= frozen && frozen < actor && actor < title && title < roar && roar < last
                    && last < banned, flagged + " " + frozen + " " + actor + " " + title + " " + roar + " " + last + " " + banned);
        }
    }

    @Test
    void strippedItemsDropWhereTheVictimStood() {
        try (StandIn s = started("penalties: {animation: {type: dramatic_ban}}\n")) {
            s.exec("give A DIAMOND_SWORD");
            s.exec("give A STONE 5");
            // dramatic_ban strips the inventory. With no rung configured, the ban reason expected
            // is Cheating (MLSAC VL:3).
            s.exec("mlsac punish A confirm");
            s.exec("wait 20");
            // After 20 ticks every slot must be null or air.
            assertTrue(Arrays.stream(Bukkit.getPlayerExact("A").getInventory().getContents()).allMatch(i -> i == null || i.getType().isAir()));
            s.awaitOutput("[console] Banned A: Cheating (MLSAC VL:3)", TEN);
            // The sword and the five stones drop as two item entities, one per stack.
            assertEquals(2, Bukkit.getServer().getEntities().stream().filter(Item.class::isInstance).count());
        }
    }

    @Test
    void aChosenScriptBansAtItsPunishTick() {
        // {ANIMATION:shaxed} picks that script for this rung instead of a configured default. Rung
        // 3 matches the VL 3 that punish confirm reaches.
        try (StandIn s = started("penalties: {actions: {3: '{ANIMATION:shaxed} ban {PLAYER} chosen'}}\n")) {
            s.exec("mlsac punish A confirm");
            // At 50 ticks the script's title is shown but no ban has come yet. By 65 ticks the ban
            // has landed, so the script's punish tick lies between the two.
            s.exec("wait 50");
            assertFalse(s.output().contains("[console] Banned A: chosen"));
            assertTrue(s.output().contains("[to A] title: TARGET LOCKED | incoming"));
            s.exec("wait 15");
            assertTrue(s.output().contains("[console] Banned A: chosen"));
        }
    }

    @Test
    void anExplosionBurstSpreadsItsCountOverThatManyPoints() {
        try (StandIn s = started("penalties: {animation: {type: firework_ban}}\n")) {
            s.exec("mlsac punish A confirm");
            s.exec("wait 80");
            // Each firework_ban burst is 8 red dust particles, one at each of 8 points.
            List<String> dust = s.output().stream().filter(l -> l.startsWith("[to A] particle: DUST")).toList();
            // A count that is a multiple of 8 shows that bursts arrive whole.
            assertEquals(0, dust.size() % 8, String.join("\n", dust));
            // Each dust particle is sent singly, x1, so a burst's count of 8 goes into 8 points
            // rather than into one spawn.
            assertTrue(!dust.isEmpty() && dust.stream().allMatch(l -> l.startsWith("[to A] particle: DUST x1 ")), String.join("\n", dust));
        }
    }

    @Test
    void anUnknownDefaultFallsBackAndAQuitBansAtOnce() {
        try (StandIn s = started("penalties: {animation: {type: nosuch}}\n")) {
            s.exec("mlsac punish A confirm");
            s.exec("wait 5");
            // The unknown type logs a warning and falls back to classic_ban, which is recognised
            // here by its 80-tick levitation.
            assertTrue(s.output().contains("[MLSAC] WARNING: [Penalty] Animation 'nosuch' not found, using classic_ban"));
            assertTrue(s.output().contains("[to A] effect: LEVITATION 80t amplifier 1"));
            // Quitting during the animation bans at once, with the default reason, instead of
            // waiting for the script.
            assertTrue(s.exec("quit A").contains("[console] Banned A: Cheating (MLSAC VL:3)"));
        }
    }

    @Test
    void switchedOffAnimationsBanOnTheNextTick() {
        try (StandIn s = started("penalties: {animation: {enabled: false}}\n")) {
            s.exec("mlsac punish A confirm");
            // With animations off, two ticks are enough for the ban, and no effect line reaches
            // the victim.
            s.exec("wait 2");
            assertTrue(s.output().contains("[console] Banned A: Cheating (MLSAC VL:3)"));
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to A] effect:")));
        }
    }
}
