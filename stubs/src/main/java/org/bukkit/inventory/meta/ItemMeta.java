// Stand-in for the Bukkit API type org.bukkit.inventory.meta.ItemMeta (host program not available here).
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    /**
     * Gives the stored unmodifiable list, whereas Bukkit returns a mutable copy, so edits here
     * throw.
     */
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        return copy;
    }
}
