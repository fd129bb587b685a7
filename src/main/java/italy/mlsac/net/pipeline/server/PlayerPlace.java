package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.pipeline.compensation.ViewSeed;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Where a player is, and for which world — enough to both resolve an entity number and place it in the view. */
public record PlayerPlace(UUID player, int entityNumber, UUID world, Vec3 position) {

    /**
     * Reads the live location and world, so call this only where the player's entity may be read.
     */
    public static PlayerPlace of(Player player) {
        Location at = player.getLocation();
        return new PlayerPlace(
                player.getUniqueId(),
                player.getEntityId(),
                player.getWorld().getUID(),
                new Vec3(at.getX(), at.getY(), at.getZ()));
    }

    /**
     * Passes the same four fields, in the same order, to the view seed.
     */
    public ViewSeed.SeenPlayer seen() {
        return new ViewSeed.SeenPlayer(player, entityNumber, world, position);
    }
}
