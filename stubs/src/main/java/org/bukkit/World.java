// Stand-in for the Bukkit API type org.bukkit.World (host program not available here): a flat in-memory world,
// stone below y=64 and air above, with every changed block kept in a map.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    public static final int GROUND = 64;
    private final String name;
    private final UUID uid;
    private final Map<Long, BlockData> changed = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Heights are fixed in this stub, whereas Bukkit takes them from the world's dimension.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND, 0.5); }
    /**
     * Every chunk counts as loaded in this stub, unlike Bukkit, which reports only chunks held in
     * memory.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    public Chunk getChunkAt(int chunkX, int chunkZ) { return new Chunk(this, chunkX, chunkZ); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location at) { return at.getBlock(); }
    public Material getType(int x, int y, int z) { return data(x, y, z).getMaterial(); }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(Player.class::cast).toList();
    }

    /** The stored block data at a position (shared instance, not a copy). */
    public BlockData data(int x, int y, int z) {
        BlockData set = changed.get(key(x, y, z));
        return set != null ? set : generated(y);
    }

    public void setData(int x, int y, int z, BlockData data) {
        changed.put(key(x, y, z), data);
    }

    /** The untouched world: stone from the bottom up to y=63, air above. */
    public BlockData generated(int y) {
        return (y >= getMinHeight() && y < GROUND ? Material.STONE : Material.AIR).createBlockData();
    }

    /** Changed blocks, keyed by packed position (see {@link #key}). */
    public Map<Long, BlockData> changedBlocks() { return changed; }

    public static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    public Item dropItem(Location at, ItemStack stack) { return new Item(at.clone(), stack.clone()); }
    public Item dropItemNaturally(Location at, ItemStack stack) { return dropItem(at, stack); }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        double reach = 16.0 * Math.max(1.0F, volume);
        for (Player player : getPlayers()) {
            if (player.getLocation().distanceSquared(at) <= reach * reach) player.playSound(at, sound, volume, pitch);
        }
    }

    public void strikeLightningEffect(Location at) {
        getPlayers().forEach(p -> p.show("lightning", at.toString()));
    }

    /**
     * The height-map kind is ignored here, unlike Bukkit, which uses it to choose which blocks
     * count; this stub counts any non-air block.
     */
    public int getHighestBlockYAt(int x, int z, HeightMap kind) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (!getType(x, y, z).isAir()) return y;
        }
        return getMinHeight();
    }

    /** Walks the blocks the ray crosses (grid traversal) and returns the first solid block it enters. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                         FluidCollisionMode fluids, boolean ignorePassable) {
        // This stub never reads ignorePassable, unlike Bukkit, which honors it; fluids is only
        // passed on to Block.rayTrace.
        Vector dir = direction.clone().normalize();
        int x = start.getBlockX();
        int y = start.getBlockY();
        int z = start.getBlockZ();
        double[] from = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        int[] cell = {x, y, z};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[i]);
            double edge = step[i] > 0 ? cell[i] + 1 - from[i] : from[i] - cell[i];
            next[i] = step[i] == 0 ? Double.MAX_VALUE : edge * delta[i];
        }
        double travelled = 0;
        while (travelled <= maxDistance) {
            RayTraceResult hit = getBlockAt(cell[0], cell[1], cell[2]).rayTrace(start, dir, maxDistance, fluids);
            if (hit != null) return hit;
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            cell[axis] += step[axis];
            next[axis] += delta[axis];
        }
        return null;
    }
}
