// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory (host program not available here): slots of item stacks
// with a type, a title, a holder and the players viewing it.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.meta.ItemMeta;

public class Inventory {
    private final InventoryType type;
    private final String title;
    private final InventoryHolder holder;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();
    protected final ItemStack[] items;

    public Inventory(InventoryType type, int size, String title, InventoryHolder holder) {
        this.type = type;
        this.title = title;
        this.holder = holder;
        this.items = new ItemStack[size];
    }

    public InventoryType getType() { return type; }
    public InventoryHolder getHolder() { return holder; }
    public List<HumanEntity> getViewers() { return viewers; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { java.util.Arrays.fill(items, null); }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) items[i] = i < contents.length ? contents[i] : null;
    }

    /** Puts each stack in the first empty slot; returns what did not fit. */
    public java.util.HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        java.util.HashMap<Integer, ItemStack> left = new java.util.HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = firstEmpty();
            if (free < 0) left.put(i, stacks[i]);
            else items[free] = stacks[i];
        }
        return left;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null || items[i].getType().isAir()) return i;
        return -1;
    }

    protected int storageSize() { return items.length; }

    /** Stand-in: the title and one line per filled slot, as a player sees the view. */
    public String describe() {
        List<String> lines = new ArrayList<>();
        lines.add(title + " (" + items.length + " slots)");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].getType().isAir()) continue;
            ItemMeta meta = items[i].getItemMeta();
            String name = meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
            String lore = meta != null && meta.hasLore() ? " | " + String.join(" | ", meta.getLore()) : "";
            lines.add("  slot " + i + ": " + items[i].getType() + name + lore);
        }
        return String.join("\n", lines);
    }
}
