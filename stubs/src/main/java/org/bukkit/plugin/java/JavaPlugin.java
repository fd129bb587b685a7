// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (host program not available here). The stand-in loader
// (standin.server.PluginHost) hands the description, data folder and class loader to the constructor.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.server.PluginHost;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final Logger logger;
    private volatile boolean enabled;

    protected JavaPlugin() {
        PluginHost.Setup setup = PluginHost.setup();
        this.description = setup.description();
        this.dataFolder = setup.dataFolder();
        this.classLoader = setup.loader();
        // Bukkit gives a PluginLogger chained to the server logger, whereas this one prints
        // straight to standard output with the plug-in's name as prefix.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        String prefix = "[" + description.getName() + "] ";
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
                System.out.println(prefix + level + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override public void flush() { System.out.flush(); }
            @Override public void close() { }
        });
    }

    @Override public String getName() { return description.getName(); }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    protected final ClassLoader getClassLoader() { return classLoader; }

    public PluginCommand getCommand(String name) {
        // Looks up the exact name only, whereas Bukkit lowercases it and, if another plug-in owns
        // that command, retries with the plug-in-name prefix.
        return getServer().getCommandMap().getCommand(name) instanceof PluginCommand command
                && command.getPlugin() == this ? command : null;
    }

    /** Turns the plug-in on or off, calling onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }
}
