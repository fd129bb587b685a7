// Stand-in for the Bukkit API type org.bukkit.HeightMap (host program not available here).
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING_NO_LEAVES }
