// Stand-in for the Bukkit API type org.bukkit.command.TabCompleter (host program not available here).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
