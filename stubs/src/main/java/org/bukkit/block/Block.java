// Stand-in for the Bukkit API type org.bukkit.block.Block (host program not available here): a position in a World, read and written through it.
package org.bukkit.block;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.data(x, y, z).getMaterial(); }
    public void setType(Material type) { world.setData(x, y, z, type.createBlockData()); }
    public BlockData getBlockData() { return world.data(x, y, z).clone(); }
    public void setBlockData(BlockData data) { world.setData(x, y, z, data.clone()); }
    public BlockState getState() { return new BlockState(getBlockData()); }
    public boolean isEmpty() { return getType().isAir(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    /** Ray against this block's full cube; only solid blocks are hit. */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluids) {
        // This stub ignores the fluid mode and treats every solid block as a full unit cube,
        // whereas Bukkit traces against the block's collision shape and can hit fluids depending
        // on the mode.
        if (isPassable()) return null;
        Vector dir = direction.clone().normalize();
        double[] from = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        double[] low = {x, y, z};
        double enter = 0.0;
        double leave = maxDistance;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (from[i] < low[i] || from[i] > low[i] + 1) return null;
                continue;
            }
            double t1 = (low[i] - from[i]) / d[i];
            double t2 = (low[i] + 1 - from[i]) / d[i];
            if (Math.min(t1, t2) > enter) {
                enter = Math.min(t1, t2);
                axis = i;
            }
            leave = Math.min(leave, Math.max(t1, t2));
        }
        if (enter > leave) return null;
        BlockFace face = axis < 0 ? BlockFace.UP : switch (axis) {
            case 0 -> d[0] > 0 ? BlockFace.WEST : BlockFace.EAST;
            case 1 -> d[1] > 0 ? BlockFace.DOWN : BlockFace.UP;
            default -> d[2] > 0 ? BlockFace.NORTH : BlockFace.SOUTH;
        };
        Vector hit = new Vector(from[0] + d[0] * enter, from[1] + d[1] * enter, from[2] + d[2] * enter);
        return new RayTraceResult(hit, this, face);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Long.hashCode(World.key(x, y, z)); }
}
