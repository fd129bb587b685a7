/*
 * Exercises the guard that vets site commands run by /mlsac punish. server builds a config with
 * the given command-guard settings and the given command or list as penalty rung 3, then joins
 * Alice as op, Bob and Carol. The tests cover block mode refusing a chain, the @a selector, the op
 * root and a command aimed at someone else; warn mode running a refused command anyway; a
 * per-player rate cap; and a pause once one command reaches too many players in a minute. Refusals
 * are expected both as a console warning and as a message to the staff member who ran punish.
 */
package italy.mlsac.net.guard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The top rung, run by /mlsac punish, is the command the guard vets. */
class CommandGuardTest {
    private static final Duration WAIT = Duration.ofSeconds(5);

    private static StandIn server(String guard, String rung) {
        // guard and rung are pasted into flow-style YAML as they stand, so rung must already be a
        // valid YAML scalar or list, quoted where it holds spaces, semicolons or braces.
        StandIn server = new StandIn("_schema-version: 1\ncommand-guard: {" + guard + "}\npenalties: {actions: {3: " + rung + "}}\n");
        server.exec("join Alice op");
        server.exec("join Bob");
        server.exec("join Carol");
        return server;
    }

    @Test
    void blocksChainsSelectorsDeniedRootsAndOtherTargetsAndTellsStaff() {
        try (StandIn server = server("mode: block",
                "['op {PLAYER}', 'kick @a', 'kick {PLAYER}; op {PLAYER}', 'kick Carol', 'kick {PLAYER} cheating']")) {
            server.exec("as Alice /mlsac punish Bob confirm");
            server.awaitOutput("[console] Kicked Bob: cheating", WAIT);
            // The extra wait lets the refusal lines reach the output before it is copied into out.
            server.exec("wait 5");
            List<String> out = server.output();
            // Each refusal shows the rung with {PLAYER} already replaced by Bob, then the reason
            // after the dash.
            for (String refusal : List.of("op Bob - 'op' is never allowed", "kick @a - uses the target selector @a",
                    "kick Bob; op Bob - chains commands", "kick Carol - the target is not the punished player (Carol)")) {
                assertTrue(out.stream().anyMatch(line -> line.startsWith(
                        "[MLSAC] WARNING: [CommandGuard] Blocked console command from /mlsac punish: " + refusal)), refusal);
                assertTrue(out.stream().anyMatch(line -> line.startsWith(
                        "[to Alice] [MLSAC] Blocked a site command (/mlsac punish): " + refusal)), refusal);
            }
            // In block mode the kick aimed at Carol must not have run.
            assertFalse(out.stream().anyMatch(line -> line.contains("Kicked Carol")));
        }
    }

    @Test
    void warnModeRunsARefusedCommandAndTellsStaff() {
        // The same off-target kick that block mode refuses, which warn mode is expected to run.
        try (StandIn server = server("mode: warn", "'kick Carol x'")) {
            server.exec("as Alice /mlsac punish Bob confirm");
            server.awaitOutput("[console] Kicked Carol: x", WAIT);
            server.awaitOutput("[to Alice] [MLSAC] A site command would be blocked (/mlsac punish), ran anyway", WAIT);
        }
    }

    @Test
    void holdsCommandsOverThePerPlayerRate() {
        // With a limit of 2, the first two broadcasts for Bob run and the third is held; after
        // five more ticks "Bob three" must still be absent from the console.
        try (StandIn server = server("max-commands-per-player-per-minute: 2",
                "['broadcast {PLAYER} one', 'broadcast {PLAYER} two', 'broadcast {PLAYER} three']")) {
            server.exec("as Alice /mlsac punish Bob confirm");
            server.awaitOutput("[console] Bob two", WAIT);
            server.awaitOutput("broadcast Bob three - more than 2 site commands per minute for one player", WAIT);
            server.exec("wait 5");
            assertFalse(server.output().contains("[console] Bob three"));
        }
    }

    @Test
    void aBurstOverManyPlayersPausesSiteCommands() {
        // With a burst limit of 1, the kick reaching a second player (Carol) within a minute trips
        // the pause, so only Bob is kicked and Dave's later punish is refused as paused.
        try (StandIn server = server("max-same-command-burst: 1", "'kick {PLAYER} bye'")) {
            server.exec("join Dave");
            server.exec("as Alice /mlsac punish Bob confirm");
            server.exec("as Alice /mlsac punish Carol confirm");
            server.awaitOutput("[to Alice] [MLSAC] 'kick' went to 2 players within a minute - site commands are paused", WAIT);
            server.exec("as Alice /mlsac punish Dave confirm");
            server.awaitOutput("kick Dave bye - site commands are paused after a burst", WAIT);
            server.exec("wait 5");
            assertTrue(server.output().contains("[console] Kicked Bob: bye"));
            assertFalse(server.output().stream().anyMatch(line -> line.contains("Kicked Carol") || line.contains("Kicked Dave")));
        }
    }
}
