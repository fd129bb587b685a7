/*
 * Drives LocalConfigFile against an in-memory data folder and a bundled template, with log calls
 * discarded. The tests cover the first start writing the template, filling missing keys while
 * keeping operator values, comments and extra sections, and leaving a complete file unwritten.
 * They also cover rebuilding from the template when the schema version is older and moving files
 * of an old layout under old/. prepare returns the resulting tree, and several tests also reparse
 * the text it wrote.
 */
package italy.mlsac.net.config.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.storage.DataFolder;
import italy.mlsac.net.yaml.SnakeYamlParser;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class LocalConfigFileTest {

    /**
     * A schema 3 template. Its full-line comments, the comment after language and the # inside a
     * quoted rung value check that comments survive and that quoted text is not taken for a
     * comment.
     */
    private static final String TEMPLATE = """
            # MLSAC configuration
            _schema-version: 3
            language: en   # message language
            debug: false

            detection:
              # paste your key here
              api-key: your-api-key
              enabled: true
              worldguard:
                disabled-regions:
                  - spawn
                  - lobby

            command-guard:
              mode: block
              extra-allowed-roots: []

            penalties:
              actions:
                1: "kick {PLAYER}"
                2: "ban {PLAYER} # no comment"
            """;

    /**
     * Maps relative paths to file text. writes counts every writeText call, so a test can prove
     * that nothing was written.
     */
    private final Map<String, String> files = new HashMap<>();
    private int writes;

    private final DataFolder folder = new DataFolder() {
        @Override public Optional<String> readText(String relative) { return Optional.ofNullable(files.get(relative)); }
        @Override public void writeText(String relative, String content) { writes++; files.put(relative, content); }
        @Override public boolean isFile(String relative) { return files.containsKey(relative); }
        // move removes the source path, which the layout test checks.
        @Override public void move(String from, String to) { files.put(to, files.remove(from)); }
        // Directory calls do nothing because the map has no directories.
        @Override public void deleteDirectoryIfEmpty(String relative) { }
        @Override public void ensureDirectory(String relative) { }
        @Override public Path resolve(String relative) { return Path.of(relative); }
    };

    private final ResourceSource bundled = new ResourceSource() {
        @Override public Optional<String> text(String path) { return path.equals("config.yml") ? Optional.of(TEMPLATE) : Optional.empty(); }
        @Override public Optional<byte[]> bytes(String path) { return Optional.empty(); }
    };

    private final PluginLog log = new PluginLog() {
        @Override public void info(LogTopic topic, String message) { }
        @Override public void warn(LogTopic topic, String message) { }
        @Override public void warn(LogTopic topic, String message, Throwable cause) { }
        @Override public void error(LogTopic topic, String message) { }
        @Override public void error(LogTopic topic, String message, Throwable cause) { }
        @Override public void debug(LogTopic topic, Supplier<String> message) { }
        @Override public boolean verboseOn() { return false; }
    };

    private final LocalConfigFile file = new LocalConfigFile(folder, bundled, new SnakeYamlParser(), log);

    @Test
    void firstStartWritesTheTemplateAsIs() throws Exception {
        ConfigTree tree = file.prepare();
        // With no file present, prepare writes the template exactly as bundled.
        assertEquals(TEMPLATE, files.get("config.yml"));
        assertEquals(Optional.of("kick {PLAYER}"), tree.value("penalties.actions.1"));
    }

    @Test
    void missingKeysAreFilledKeepingOperatorValuesTemplateCommentsAndExtraSections() throws Exception {
        // An operator file on the same schema that lacks debug and other keys. It has a quoted
        // value holding ': #', its own region list and an extra custom section.
        files.put("config.yml", """
                _schema-version: 3
                language: ru
                detection:
                  api-key: 'abc: #123'
                  worldguard:
                    disabled-regions:
                    - arena
                custom:
                  note: kept
                """);
        ConfigTree tree = file.prepare();
        String text = files.get("config.yml");
        assertTrue(text.contains("# paste your key here"), text);
        assertTrue(text.contains("# message language"), text);
        // The written text is reparsed so that the returned tree and the file on disk are checked
        // alike.
        ConfigTree written = ConfigTree.of(new SnakeYamlParser().parse(text));
        for (ConfigTree t : List.of(tree, written)) {
            assertEquals(Optional.of("ru"), t.value("language"));
            assertEquals(Optional.of("abc: #123"), t.value("detection.api-key"));
            // The operator's list replaces the template's spawn and lobby rather than being merged
            // with them.
            assertEquals(Optional.of(List.of("arena")), t.value("detection.worldguard.disabled-regions"));
            assertEquals(Optional.of("kept"), t.value("custom.note"));
            // filled from the template
            assertEquals(Optional.of(false), t.value("debug"));
        }
    }

    @Test
    void aCompleteFileIsLeftUntouched() throws Exception {
        String own = TEMPLATE.replace("debug: false", "debug: true") + "custom: 1\n";
        files.put("config.yml", own);
        // syncMissing reports false when no key is missing.
        assertFalse(file.syncMissing());
        assertEquals(Optional.of(true), file.prepare().value("debug"));
        assertEquals(own, files.get("config.yml"));
        // writes is still 0 after both calls, so prepare also leaves a complete file unwritten.
        assertEquals(0, writes);
    }

    @Test
    void aNewSchemaRebuildsFromTheTemplateCarryingOnlyPreservedSettings() throws Exception {
        // Schema 2 is older than the template's 3, which triggers the rebuild.
        files.put("config.yml", """
                _schema-version: 2
                language: ru
                ai:
                  api-key: legacy-key
                penalties:
                  actions:
                    1: say hi
                custom:
                  note: dropped
                """);
        ConfigTree tree = file.prepare();
        assertEquals(Optional.of(3), tree.value("_schema-version"));
        assertEquals(Optional.of("ru"), tree.value("language"));
        // The old ai.api-key is carried into detection.api-key, while the old rung 1 and the
        // custom section give way to the template.
        assertEquals(Optional.of("legacy-key"), tree.value("detection.api-key"));
        assertEquals(Optional.of("kick {PLAYER}"), tree.value("penalties.actions.1"));
        assertFalse(tree.contains("custom"));
        assertTrue(files.get("config.yml").contains("# paste your key here"));
    }

    @Test
    void filesOfTheOldSplitLayoutAreMovedAside() throws Exception {
        // Files of the split layout sit beside config.yml, and prepare moves each one under old/
        // with its relative path kept.
        files.put("modules/anti-esp.yml", "x: 1");
        files.put("messages_en.yml", "y: 2");
        file.prepare();
        assertEquals("x: 1", files.get("old/modules/anti-esp.yml"));
        assertEquals("y: 2", files.get("old/messages_en.yml"));
        assertFalse(files.containsKey("messages_en.yml"));
    }
}
