// Stand-in for the Bukkit API type org.bukkit.event.inventory.ClickType (host program not available here).
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, DROP }
