// Stand-in for the Bukkit API type org.bukkit.command.ConsoleCommandSender (host program not available here).
package org.bukkit.command;

import net.md_5.bungee.api.ChatColor;

/** The server console: may do everything; what it is sent is printed as "[console] ...". */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(String.valueOf(message)).split("\n", -1)) {
            System.out.println("[console] " + line);
        }
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public boolean isOp() { return true; }
}
