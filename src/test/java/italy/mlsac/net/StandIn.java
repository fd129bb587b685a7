package italy.mlsac.net;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import standin.backend.BackendStandIn;
import standin.console.Console;
import standin.server.PluginHost;

/**
 * The plug-in started as the program starts it: the backend stand-in (key {@link #KEY}), a fresh stand-in server, and
 * the plug-in loaded from the test class path and enabled over plugins/MLSAC/config.yml holding the bundled layout
 * version and the key, merged with the test's YAML (the plug-in adds the template's other keys). Lines go through the stand-in console's verbs; what is printed is captured.
 */
public final class StandIn implements AutoCloseable {
    public static final String KEY = "test-key";

    private final PrintStream original = System.out;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Path plugins;
    private final Console console;
    private final JavaPlugin plugin;
    private int since;

    public StandIn() {
        this("");
    }

    public StandIn(String yaml) {
        this(yaml, null);
    }

    /** yaml is merged into the config (its keys win); preset is the file the backend serves, or null. */
    public StandIn(String yaml, Path preset) {
        System.setOut(new PrintStream(new Tee(), true, StandardCharsets.UTF_8));
        BackendStandIn backend = BackendStandIn.start(0, KEY, preset);
        System.setProperty("mlsac.backend.override", "http://127.0.0.1:" + backend.port());
        try {
            plugins = Files.createTempDirectory("mlsac-plugins");
            // The bundled layout version, so the plug-in fills in missing keys instead of regenerating the file.
            Object layout = new Yaml().<Map<String, Object>>load(StandIn.class.getResourceAsStream("/config.yml")).get("_schema-version");
            Map<String, Object> config = new LinkedHashMap<>(Map.of("_schema-version", layout,
                    "detection", new LinkedHashMap<>(Map.of("api-key", KEY))));
            Map<String, Object> extra = new Yaml().load(yaml);
            merge(config, extra == null ? Map.of() : extra);
            Files.createDirectories(plugins.resolve("MLSAC"));
            Files.writeString(plugins.resolve("MLSAC/config.yml"), new Yaml().dumpAsMap(config));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        Server server = new Server();
        plugin = PluginHost.load(StandIn.class.getClassLoader(), plugins.toFile());
        PluginHost.enable(plugin);
        console = new Console(server, backend);
    }

    /** Runs a console line (and the ticks a wait or fight takes); returns what was printed meanwhile. */
    public List<String> exec(String line) {
        since = lines.size();
        console.exec(line);
        while (console.busy()) console.tick();
        List<String> seen = List.copyOf(lines);
        return seen.subList(since, seen.size());
    }

    public void ticks(int n) {
        for (int i = 0; i < n; i++) console.tick();
    }

    /** Ticks until a line printed since the last exec (or the start) holds the fragment; fails after max. */
    public String awaitOutput(String fragment, Duration max) {
        long end = System.nanoTime() + max.toNanos();
        while (true) {
            List<String> seen = List.copyOf(lines);
            for (String line : seen.subList(since, seen.size())) if (line.contains(fragment)) return line;
            if (System.nanoTime() > end) {
                return fail("no line with \"" + fragment + "\" within " + max + "; last lines:\n"
                        + String.join("\n", seen.subList(Math.max(since, seen.size() - 40), seen.size())));
            }
            console.tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException stop) {
                Thread.currentThread().interrupt();
                return fail("interrupted");
            }
        }
    }

    /** Every line printed since the start. */
    public List<String> output() {
        return List.copyOf(lines);
    }

    /** plugins/MLSAC, the plug-in's data folder. */
    public Path folder() {
        return plugin.getDataFolder().toPath();
    }

    @Override
    public void close() {
        console.exec("stop");
        System.clearProperty("mlsac.backend.override");
        System.setOut(original);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            if (value instanceof Map<?, ?> section && into.get(key) instanceof Map<?, ?> existing) {
                merge((Map<String, Object>) existing, (Map<String, Object>) section);
            } else {
                into.put(key, value);
            }
        });
    }

    /** Copies to the real standard output and keeps each line. */
    private final class Tee extends OutputStream {
        private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            original.write(b);
            if (b != '\n') {
                line.write(b);
                return;
            }
            lines.add(line.toString(StandardCharsets.UTF_8));
            line.reset();
        }

        @Override
        public void flush() {
            original.flush();
        }
    }
}
