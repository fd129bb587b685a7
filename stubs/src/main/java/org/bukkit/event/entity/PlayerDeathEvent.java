// Stand-in for the Bukkit API type org.bukkit.event.entity.PlayerDeathEvent (host program not available here).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Extends EntityEvent directly, whereas Bukkit's PlayerDeathEvent extends EntityDeathEvent.
 */
public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int droppedExp;
    private String deathMessage;
    private boolean keepInventory;
    private boolean keepLevel;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player);
        this.drops = drops;
        this.droppedExp = droppedExp;
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) entity; }
    public List<ItemStack> getDrops() { return drops; }
    public void setDroppedExp(int exp) { droppedExp = exp; }
    public String getDeathMessage() { return deathMessage; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
    public void setKeepLevel(boolean keep) { keepLevel = keep; }
}
