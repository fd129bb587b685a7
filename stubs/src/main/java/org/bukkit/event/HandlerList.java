// Stand-in for the Bukkit API type org.bukkit.event.HandlerList (host program not available here): removal goes to the running server's PluginManager.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        if (Bukkit.getServer() != null) Bukkit.getPluginManager().unregisterAll(listener);
    }
}
