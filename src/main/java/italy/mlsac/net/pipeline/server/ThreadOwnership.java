package italy.mlsac.net.pipeline.server;

import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * Tells whether the calling thread may read a chunk or an entity.
 */
public interface ThreadOwnership {

    /**
     * {@code true} if the calling thread may read this chunk.
     */
    boolean ownsChunk(World world, int x, int z);

    /**
     * {@code true} if the calling thread may read this entity.
     */
    boolean ownsEntity(Entity entity);
}
