package italy.mlsac.net.pipeline.server;

import java.lang.ref.WeakReference;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Casts one block-only ray through a world, reusing its start location and direction between casts.
 */
final class SightCaster {

    /**
     * Passable blocks are not ignored by the cast.
     */
    private static final boolean IGNORE_PASSABLE_BLOCKS = false;

    // Held weakly so that the caster does not keep an unloaded world alive.
    private WeakReference<World> boundWorld = new WeakReference<>(null);
    private Location start;

    private final Vector direction = new Vector();

    RayTraceResult cast(World world, SightSegment segment) {
        // The start location is bound to a world, so it is replaced when the world changes.
        if (this.boundWorld.get() != world) {
            this.boundWorld = new WeakReference<>(world);
            this.start = new Location(world, 0d, 0d, 0d);
        }

        this.start.setX(segment.from().x());
        this.start.setY(segment.from().y());
        this.start.setZ(segment.from().z());
        this.direction.setX(segment.directionX());
        this.direction.setY(segment.directionY());
        this.direction.setZ(segment.directionZ());

        // Fluids are never hit and passable blocks are not ignored.
        return world.rayTraceBlocks(this.start, this.direction, segment.length(), FluidCollisionMode.NEVER, IGNORE_PASSABLE_BLOCKS);
    }
}
