/*
 * Builds a CommandRouter by hand, without a server. Messages come from an in-memory
 * messages_en.yml, log calls are discarded, and a single reload verb is registered that records
 * each call in ran. The test dispatches as a player holding one node and checks which verb ran and
 * with what words.
 */
package italy.mlsac.net.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.core.CoreSettingsReader;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.MessageCatalog;
import italy.mlsac.net.yaml.SnakeYamlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandRouterTest {

    private static final String MESSAGES = """
            prefix: '[P] '
            no-permission: 'No permission'
            """;

    /** A player holding exactly the given nodes. */
    private record Caller(Optional<UUID> actorUuid, Set<String> nodes, List<String> lines) implements CommandActor {
        /**
         * Each caller gets a fresh random id and its own list of sent lines. op() returns false,
         * so only the listed nodes grant anything.
         */
        static Caller player(String... nodes) {
            return new Caller(Optional.of(UUID.randomUUID()), Set.of(nodes), new ArrayList<>());
        }

        @Override public String name() { return "caller"; }
        @Override public boolean hasPermission(String permission) { return nodes.contains(permission); }
        @Override public boolean op() { return false; }
        @Override public void send(String message) { lines.add(message); }
    }

    private final List<String> ran = new ArrayList<>();
    private CommandRouter router;

    /**
     * Records the verb id followed by its argument list, for example reload [now], so the test can
     * check both what ran and what it received.
     */
    private Subcommand verb(SubcommandName name) {
        return new Subcommand() {
            @Override public SubcommandName name() { return name; }
            @Override public void execute(CommandActor actor, List<String> args) { ran.add(name.id() + " " + args); }
        };
    }

    @BeforeEach
    void setUp() throws Exception {
        // Only messages_en.yml is served and every other path is empty, so the catalog holds just
        // the prefix and no-permission entries.
        ResourceSource resources = new ResourceSource() {
            @Override public Optional<String> text(String path) {
                return path.equals("messages_en.yml") ? Optional.of(MESSAGES) : Optional.empty();
            }
            @Override public Optional<byte[]> bytes(String path) { return Optional.empty(); }
        };
        // Core settings read from a tree holding only language: en, wrapped as plugin defaults for
        // MessageBook.
        EffectiveConfig config = EffectiveConfig.pluginDefaults(
                new CoreSettingsReader().read(ConfigTree.of(Map.of("language", "en"))).settings());
        MessageBook messages = new MessageBook(MessageCatalog.load(resources, new SnakeYamlParser()), () -> config,
                new LegacyColorizer(new HexColorNormalizer()));
        router = new CommandRouter(messages, new PluginLog() {
            @Override public void info(LogTopic topic, String message) { }
            @Override public void warn(LogTopic topic, String message) { }
            @Override public void warn(LogTopic topic, String message, Throwable cause) { }
            @Override public void error(LogTopic topic, String message) { }
            @Override public void error(LogTopic topic, String message, Throwable cause) { }
            @Override public void debug(LogTopic topic, Supplier<String> message) { }
            @Override public boolean verboseOn() { return false; }
        });
        router.registerAll(List.of(verb(SubcommandName.RELOAD)));
    }

    @Test
    void anOlderNodeStillGrantsTheVerbWhichGetsTheWordsAfterItsName() {
        // The verb is typed in upper case and the caller holds only mlsac.reload. The router must
        // still match reload and pass it the single word now.
        router.dispatch(Caller.player("mlsac.reload"), List.of("RELOAD", "now"));
        assertEquals(List.of("reload [now]"), ran);
    }
}
