// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerArmorStandManipulateEvent (host program not available here).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    public PlayerArmorStandManipulateEvent(Player player, Entity stand, EquipmentSlot hand) {
        super(player, stand, hand);
    }
}
