// Stand-in for the Bukkit API type org.bukkit.entity.HumanEntity (host program not available here): inventory, open menu,
// game mode and attack charge of a player.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Listener events fire as in Bukkit, but openInventory returns nothing, where Bukkit returns the
 * opened InventoryView.
 */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Inventory openTop;
    private ItemStack cursor;
    private int chargedSince = -1000;

    public HumanEntity(EntityType type, UUID uuid, Location at) {
        super(type, uuid, at);
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
    /** Stand-in: the top inventory of the open view, or null when none is open. */
    public Inventory getOpenTop() { return openTop; }
    public float getCooldownPeriod() { return (float) (1.0 / getAttribute(Attribute.ATTACK_SPEED).getValue() * 20.0); }
    public void resetCooldown() { chargedSince = Bukkit.getServer().currentTick(); }

    public float getAttackCooldown() {
        return Math.min(1.0F, (Bukkit.getServer().currentTick() - chargedSince + 0.5F) / getCooldownPeriod());
    }

    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent((Player) this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) gameMode = mode;
    }

    public void openInventory(Inventory top) {
        closeInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(this, top);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        openTop = top;
        top.getViewers().add(this);
        if (this instanceof Player player) player.show("menu", top.describe());
    }

    public void closeInventory() {
        Inventory top = openTop;
        if (top == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, top));
        top.getViewers().remove(this);
        openTop = null;
    }

    /** Stand-in: a click in the open view; when no listener cancels it, the slot and the cursor swap items. */
    public boolean clickSlot(int rawSlot, ClickType click) {
        Inventory top = openTop;
        if (top == null) return false;
        InventoryClickEvent event = new InventoryClickEvent(this, top, rawSlot, click);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        if (rawSlot >= 0 && rawSlot < top.getSize()) {
            ItemStack taken = top.getItem(rawSlot);
            top.setItem(rawSlot, cursor);
            cursor = taken;
        }
        return true;
    }
}
