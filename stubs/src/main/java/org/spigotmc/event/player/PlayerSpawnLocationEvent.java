// Stand-in for the Spigot API type org.spigotmc.event.player.PlayerSpawnLocationEvent (host program not available here).
package org.spigotmc.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerSpawnLocationEvent extends PlayerEvent {
    private Location spawnLocation;

    public PlayerSpawnLocationEvent(Player player, Location spawnLocation) {
        super(player);
        this.spawnLocation = spawnLocation;
    }

    public Location getSpawnLocation() { return spawnLocation; }
}
