// Stand-in for the WorldEdit API type com.sk89q.worldedit.bukkit.BukkitAdapter (WorldEdit not available here).
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location at) {
        return new Location(at.getWorld().getName(), at.getX(), at.getY(), at.getZ());
    }
}
