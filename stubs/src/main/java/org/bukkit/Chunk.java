// Stand-in for the Bukkit API type org.bukkit.Chunk (host program not available here).
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public ChunkSnapshot getChunkSnapshot(boolean heightMap, boolean biomes, boolean biomeTemperatures) {
        return new ChunkSnapshot(world, x, z);
    }
}
