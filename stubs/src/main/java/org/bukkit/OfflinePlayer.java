// Stand-in for the Bukkit API type org.bukkit.OfflinePlayer (host program not available here).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
}
