// Stand-in for the WorldGuard API type com.sk89q.worldguard.protection.regions.ProtectedRegion (WorldGuard not available
// here): a cuboid of whole blocks in one world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

public class ProtectedRegion {
    private final String id;
    private final String world;
    private final int[] low;
    private final int[] high;
    private int priority;

    public ProtectedRegion(String id, String world, int[] low, int[] high) {
        this.id = id;
        this.world = world;
        this.low = low;
        this.high = high;
    }

    public String getId() { return id; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    public boolean contains(Location at) {
        double[] p = {at.x(), at.y(), at.z()};
        for (int i = 0; i < 3; i++) if (Math.floor(p[i]) < low[i] || Math.floor(p[i]) > high[i]) return false;
        return world.equals(at.world());
    }
}
