// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory (host program not available here): 36 storage slots,
// boots/leggings/chestplate/helmet at 36..39, off hand at 40, and the held hotbar slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private volatile int held;

    public PlayerInventory(HumanEntity owner) {
        super(InventoryType.PLAYER, 41, "Inventory", owner);
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    public int getHeldItemSlot() { return held; }
    /**
     * Accepts any slot, whereas Bukkit throws IllegalArgumentException outside 0..8; here a bad
     * value shows up later as an array index error in the hand accessors.
     */
    public void setHeldItemSlot(int slot) { held = slot; }
    public ItemStack getItemInMainHand() { return orAir(items[held]); }
    public void setItemInMainHand(ItemStack item) { items[held] = item; }
    public ItemStack getItemInOffHand() { return orAir(items[40]); }
    public void setItemInOffHand(ItemStack item) { items[40] = item; }
    public ItemStack getBoots() { return items[36]; }
    public ItemStack getLeggings() { return items[37]; }
    public ItemStack getChestplate() { return items[38]; }
    public ItemStack getHelmet() { return items[39]; }
    public void setBoots(ItemStack item) { items[36] = item; }
    public void setLeggings(ItemStack item) { items[37] = item; }
    public void setChestplate(ItemStack item) { items[38] = item; }
    public void setHelmet(ItemStack item) { items[39] = item; }

    public ItemStack[] getStorageContents() { return java.util.Arrays.copyOf(items, 36); }

    public void setStorageContents(ItemStack[] contents) {
        for (int i = 0; i < 36; i++) items[i] = i < contents.length ? contents[i] : null;
    }

    @Override
    protected int storageSize() { return 36; }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
