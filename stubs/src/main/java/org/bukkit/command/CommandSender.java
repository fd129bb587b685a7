// Stand-in for the Bukkit API type org.bukkit.command.CommandSender (host program not available here).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String node);
    boolean isOp();
}
