// Stand-in for the Bukkit API type org.bukkit.ChunkSnapshot (host program not available here): a copy of one chunk column's blocks.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.block.data.BlockData;

public class ChunkSnapshot {
    private final World world;
    private final Map<Long, BlockData> copied = new HashMap<>();

    public ChunkSnapshot(World world, int chunkX, int chunkZ) {
        this.world = world;
        for (Map.Entry<Long, BlockData> entry : world.changedBlocks().entrySet()) {
            long key = entry.getKey();
            int x = (int) (key >> 38);
            int z = (int) (key << 26 >> 38);
            int y = (int) (key << 52 >> 52);
            if (x >> 4 == chunkX && z >> 4 == chunkZ) copied.put(World.key(x & 15, y, z & 15), entry.getValue().clone());
        }
    }

    /** Block data at chunk-local x and z (0..15) and world y. */
    public BlockData getBlockData(int x, int y, int z) {
        BlockData set = copied.get(World.key(x, y, z));
        return set != null ? set : world.generated(y);
    }

    /** Section index counted from the world's minimum height. */
    public boolean isSectionEmpty(int section) {
        int low = world.getMinHeight() + section * 16;
        if (low < World.GROUND) return false;
        return copied.entrySet().stream().noneMatch(e -> {
            int y = (int) (e.getKey() << 52 >> 52);
            return y >= low && y < low + 16 && !e.getValue().getMaterial().isAir();
        });
    }
}
