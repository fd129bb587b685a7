// Stand-in for the Bukkit API type org.bukkit.GameMode (host program not available here).
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
