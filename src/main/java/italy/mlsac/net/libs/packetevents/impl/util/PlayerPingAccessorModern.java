/*
 * Returns a player's ping by calling the Bukkit Player's own getPing.
 */
package italy.mlsac.net.libs.packetevents.impl.util;

import org.bukkit.entity.Player;

public class PlayerPingAccessorModern {

    public static int getPing(Player player) {
        return player.getPing();
    }
}
