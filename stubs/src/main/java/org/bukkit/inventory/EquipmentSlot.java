// Stand-in for the Bukkit API type org.bukkit.inventory.EquipmentSlot (host program not available here).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
