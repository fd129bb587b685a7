// Stand-in for the Bukkit API type org.bukkit.ServerTickManager (host program not available here): the stand-in always ticks at 20/s.
package org.bukkit;

public final class ServerTickManager {
    public float getTickRate() { return 20.0F; }
}
