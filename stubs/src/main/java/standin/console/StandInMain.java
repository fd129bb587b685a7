// The stand-in Paper server as a program (the host program is not available here): loads and enables every plug-in jar
// in DIR/plugins, optionally starts the backend stand-in and points the plug-ins at it, then runs the 20-tick main loop,
// executing console lines read from standard input between ticks (end of input = stop).
//   StandInMain [--dir DIR] [--key KEY] [--preset FILE]
package standin.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import standin.backend.BackendStandIn;
import standin.server.PluginHost;

public final class StandInMain {
    private StandInMain() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path dir = Path.of("run");
        String key = null;
        Path preset = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[i + 1]);
                case "--key" -> key = args[i + 1];
                case "--preset" -> preset = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        BackendStandIn backend = null;
        if (key != null) {
            backend = BackendStandIn.start(0, key, preset);
            System.setProperty("mlsac.backend.override", "http://127.0.0.1:" + backend.port());
            System.out.println("[backend] listening on http://127.0.0.1:" + backend.port());
            Path config = plugins.resolve("MLSAC/config.yml");
            if (!Files.exists(config)) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, "detection:\n  api-key: " + key + "\n");
            }
        }
        Server server = new Server();
        File[] jars = Objects.requireNonNullElse(plugins.toFile().listFiles((d, name) -> name.endsWith(".jar")), new File[0]);
        Arrays.sort(jars);
        List<JavaPlugin> loaded = Arrays.stream(jars).map(jar -> PluginHost.loadJar(jar, plugins.toFile())).toList();
        loaded.forEach(PluginHost::enable);
        System.out.println("[Server] Done: " + loaded.size() + " plug-in(s); type help for the verbs");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // Unreadable input ends it like end of input.
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(server, backend);
        long next = System.nanoTime();
        for (boolean running = true; running; ) {
            console.tick();
            while (running && !console.busy() && !lines.isEmpty()) running = console.exec(lines.poll());
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
        }
        System.exit(0);
    }
}
