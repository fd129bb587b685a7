// Stand-in's store of WorldGuard regions (WorldGuard not available here): cuboids defined from the stand-in console or tests.
package standin.server;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Regions {
    private static final List<ProtectedRegion> DEFINED = new CopyOnWriteArrayList<>();

    private Regions() {
    }

    /** Defines (or replaces) a cuboid region between two corner blocks, both included. */
    public static ProtectedRegion define(String world, String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        remove(id);
        ProtectedRegion region = new ProtectedRegion(id, world,
                new int[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)},
                new int[] {Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)});
        DEFINED.add(region);
        return region;
    }

    public static void remove(String id) { DEFINED.removeIf(r -> r.getId().equalsIgnoreCase(id)); }

    public static void clear() { DEFINED.clear(); }

    public static List<ProtectedRegion> all() { return List.copyOf(DEFINED); }
}
