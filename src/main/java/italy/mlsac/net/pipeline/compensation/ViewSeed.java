package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.List;
import java.util.UUID;

/**
 * A viewer's starting view: its client version, world, position and the
 * other players it sees.
 *
 * @param world    the world the viewer was in
 * @param position the viewer's position
 * @param others   the other players seen, and where they stood
 */
public record ViewSeed(String clientVersion, UUID world, Vec3 position, List<ViewSeed.SeenPlayer> others) {
    /**
     * @param entityNumber the entity id of the player
     * @param world        the player's world
     * @param position     the player's position in {@code world}
     */
    public record SeenPlayer(UUID player, int entityNumber, UUID world, Vec3 position) {
    }
}
