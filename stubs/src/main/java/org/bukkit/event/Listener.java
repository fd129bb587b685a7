// Stand-in for the Bukkit API type org.bukkit.event.Listener (host program not available here).
package org.bukkit.event;

public interface Listener {
}
