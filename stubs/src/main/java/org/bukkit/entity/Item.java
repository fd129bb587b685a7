// Stand-in for the Bukkit API type org.bukkit.entity.Item (host program not available here): a dropped item stack.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;
    private int pickupDelay = 10;
    private UUID owner;

    public Item(Location at, ItemStack stack) {
        super(EntityType.ITEM, UUID.randomUUID(), at);
        this.stack = stack;
    }

    public void setPickupDelay(int ticks) { pickupDelay = ticks; }
    public void setOwner(UUID owner) { this.owner = owner; }

    @Override
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
    }
}
