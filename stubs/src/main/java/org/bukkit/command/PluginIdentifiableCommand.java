// Stand-in for the Bukkit API type org.bukkit.command.PluginIdentifiableCommand (host program not available here).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
