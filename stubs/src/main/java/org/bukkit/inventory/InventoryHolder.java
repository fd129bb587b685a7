// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryHolder (host program not available here).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
