// Stand-in for the Bukkit API type org.bukkit.plugin.ServicePriority (host program not available here).
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
