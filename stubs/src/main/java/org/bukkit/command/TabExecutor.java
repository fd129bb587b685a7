// Stand-in for the Bukkit API type org.bukkit.command.TabExecutor (host program not available here).
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
