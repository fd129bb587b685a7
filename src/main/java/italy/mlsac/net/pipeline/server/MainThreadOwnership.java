package italy.mlsac.net.pipeline.server;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * Ownership on a single-threaded server: the main thread owns every chunk and entity,
 * as told by {@link Bukkit#isPrimaryThread()}.
 */
final class MainThreadOwnership implements ThreadOwnership {

    @Override
    public boolean ownsChunk(World world, int chunkX, int chunkZ) {
        // The chunk coordinates are ignored; on one thread, ownership depends only on which thread
        // asks.
        return Bukkit.isPrimaryThread();
    }

    @Override
    public boolean ownsEntity(Entity entity) {
        return Bukkit.isPrimaryThread();
    }
}
