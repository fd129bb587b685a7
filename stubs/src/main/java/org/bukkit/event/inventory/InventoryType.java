// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryType (host program not available here).
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER }
