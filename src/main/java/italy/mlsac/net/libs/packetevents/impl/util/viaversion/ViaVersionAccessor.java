/*
 * Declares protocol-version lookups by Bukkit player or by User, and getters for the user
 * connection and Bukkit decode and encode handler classes.
 */
package italy.mlsac.net.libs.packetevents.impl.util.viaversion;

import italy.mlsac.net.libs.packetevents.api.protocol.player.User;

import org.bukkit.entity.Player;
import org.jspecify.annotations.NullMarked;

@NullMarked
public interface ViaVersionAccessor {
    int UNKNOWN_PROTOCOL_VERSION = -1;
    int getProtocolVersion(Player bukkitPlayer);
    int getProtocolVersion(User user);
    Class<?> getUserConnectionClass();
    Class<?> getBukkitDecodeHandlerClass();
    Class<?> getBukkitEncodeHandlerClass();
}
