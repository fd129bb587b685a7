// Stand-in for the Bukkit API type org.bukkit.FluidCollisionMode (host program not available here).
package org.bukkit;

public enum FluidCollisionMode { NEVER }
