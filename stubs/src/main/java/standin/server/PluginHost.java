// The stand-in's plug-in loader (the host program's loader is not available here): reads plugin.yml, builds the plug-in,
// registers its commands and permissions with the in-memory Server, and enables or disables it.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginHost {
    private static final ThreadLocal<Setup> SETUP = new ThreadLocal<>();

    /** What a JavaPlugin being built is given. */
    public record Setup(PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
    }

    private PluginHost() {
    }

    /** Read by the JavaPlugin constructor. */
    public static Setup setup() {
        Setup setup = SETUP.get();
        if (setup == null) throw new IllegalStateException("JavaPlugin must be built by standin.server.PluginHost");
        return setup;
    }

    /** Loads the plug-in whose plugin.yml the loader holds, then calls onLoad. Creates the Server if there is none. */
    public static JavaPlugin load(ClassLoader loader, File pluginsDir) {
        Server server = Bukkit.getServer() != null ? Bukkit.getServer() : new Server();
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new PluginDescriptionFile(new Yaml().load(in));
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
        JavaPlugin plugin = build(description, new File(pluginsDir, description.getName()), loader);
        description.getPermissions().forEach((node, spec) -> server.declarePermission(node,
                spec == null || spec.get("default") == null ? null : String.valueOf(spec.get("default")),
                spec == null ? null : children(spec.get("children"))));
        description.getCommands().forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, plugin,
                    spec == null || spec.get("permission") == null ? null : String.valueOf(spec.get("permission")));
            Object aliases = spec == null ? null : spec.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(String.valueOf(aliases)));
            server.getCommandMap().register(command);
        });
        plugin.onLoad();
        return plugin;
    }

    /** Builds a jar's class loader (parent: the stand-in's own) and loads the plug-in from it. */
    public static JavaPlugin loadJar(File jar, File pluginsDir) {
        try {
            return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, PluginHost.class.getClassLoader()), pluginsDir);
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
    }

    public static void enable(JavaPlugin plugin) { Bukkit.getPluginManager().enablePlugin(plugin); }

    public static void disable(JavaPlugin plugin) { Bukkit.getPluginManager().disablePlugin(plugin); }

    /** An enabled, empty plug-in under another plug-in's name (the stand-in's WorldGuard). */
    public static JavaPlugin placeholder(String name) {
        JavaPlugin plugin = build(new PluginDescriptionFile(Map.of("name", name, "version", "stand-in", "main", "")),
                new File(name), PluginHost.class.getClassLoader());
        plugin.setEnabled(true);
        return plugin;
    }

    private static JavaPlugin build(PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        SETUP.set(new Setup(description, dataFolder, loader));
        try {
            // An empty main gives a bare anonymous plug-in here, unlike Bukkit, which always loads
            // the class that main names.
            JavaPlugin plugin = description.getMain().isEmpty() ? new JavaPlugin() { }
                    : (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            Bukkit.getPluginManager().addPlugin(plugin);
            return plugin;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot build plug-in " + description.getName() + ": " + failure, failure);
        } finally {
            SETUP.remove();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> children(Object children) {
        if (children instanceof Map<?, ?> map) return (Map<String, Boolean>) map;
        if (children instanceof List<?> list) {
            return list.stream().collect(java.util.stream.Collectors.toMap(String::valueOf, c -> true));
        }
        return null;
    }
}
