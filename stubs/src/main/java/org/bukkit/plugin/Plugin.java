// Stand-in for the Bukkit API type org.bukkit.plugin.Plugin (host program not available here).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    Server getServer();
    Logger getLogger();
    boolean isEnabled();
    File getDataFolder();
    PluginDescriptionFile getDescription();
}
