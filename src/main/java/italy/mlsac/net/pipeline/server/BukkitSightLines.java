package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.pipeline.environment.RayVerdict;
import italy.mlsac.net.pipeline.environment.SightRays;
import italy.mlsac.net.pipeline.environment.WorldSightLines;
import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.World;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Sight lines answered by the server from its own blocks. A clear answer means nothing
 * stands between the two points as this server sees them; anything the server cannot
 * read safely is answered as unknown.
 */
public final class BukkitSightLines implements WorldSightLines {

    private final ServerRoster roster;
    private final ThreadOwnership ownership;
    private final AirReading air;
    private final PluginLog log;
    /**
     * Each thread gets its own caster, so no caster is ever used by two threads at once.
     */
    private final ThreadLocal<SightCaster> casters = ThreadLocal.withInitial(SightCaster::new);
    private final BooleanSupplier shared;

    public BukkitSightLines(ServerRoster roster, ThreadOwnership ownership, AirReading air, PluginLog log) {
        this(roster, ownership, air, log, false);
    }

    public BukkitSightLines(ServerRoster roster, ThreadOwnership ownership, AirReading air,
                            PluginLog log, boolean shared) {
        // A fixed flag becomes a constant supplier. The supplier form lets the switch be read anew
        // on every call.
        this(roster, ownership, air, log, shared ? (() -> true) : (() -> false));
    }

    public BukkitSightLines(ServerRoster roster, ThreadOwnership ownership, AirReading air,
                            PluginLog log, BooleanSupplier shared) {
        this.roster = roster;
        this.ownership = ownership;
        this.air = air;
        this.log = log;
        this.shared = shared;
    }

    @Override
    public RayVerdict trace(UUID world, Vec3 from, Vec3 to) {
        // A non-finite coordinate would trace nothing and read as a clear line, so a
        // nonsense ray says nothing.
        if (!SightSegment.finite(from, to)) {
            return RayVerdict.UNKNOWN;
        }
        try {
            World found = roster.worldOrNull(world);
            // Without the world, or with an end in a chunk this thread may not read,
            // the answer is unknown rather than clear.
            if (found == null || !readable(found, from) || !readable(found, to)) {
                return RayVerdict.UNKNOWN;
            }
            SightSegment segment = SightSegment.between(from, to);
            // A segment too short to cross anything is clear.
            if (segment.tooShort()) {
                return RayVerdict.CLEAR;
            }
            return verdictOf(casters.get().cast(found, segment), segment);
        } catch (RuntimeException failure) {
            // Any runtime failure reads as unknown, never as clear or blocked.
            log.warn(LogTopic.DATA, "A sight-line check failed: " + failure.getClass().getSimpleName(), failure);
            return RayVerdict.UNKNOWN;
        }
    }

    @Override
    public boolean provenClear(UUID world, Vec3 from, Box ends) {
        // False only means not proven. Each sight line is then asked on its own.
        if (!AirVolume.spannable(from, ends)) {
            return false;
        }
        AirVolume volume = AirVolume.spanning(from, ends);
        // A volume of more than 48 blocks is never proven, rather than read block by block.
        if (!volume.small()) {
            return false;
        }
        try {
            World found = roster.worldOrNull(world);
            // Every touched chunk is checked before any block is read, and a missing world gives
            // false.
            return found != null && volume.readable(found, ownership) && volume.onlyAir(found, air);
        } catch (RuntimeException failure) {
            // No proof here only means each sight line is asked on its own.
            log.debug(LogTopic.DATA, () -> "Open-air proof unavailable, asking each sight line: " + failure);
            return false;
        }
    }

    @Override
    public SightRays rays(UUID world, Vec3 eye, Box ends) {
        // Opt-in: when shared sight lines are switched on and the spanned volume is small
        // enough and readable, one bundle answers every ray; otherwise each ray is traced alone.
        if (shared.getAsBoolean() && AirVolume.spannable(eye, ends)) {
            AirVolume volume = AirVolume.spanning(eye, ends);
            // The bundle has its own ceiling of 512 blocks, separate from the 48 a proof may read.
            if (SightBundle.blocks(volume) <= SightBundle.MOST_SHARED_BLOCKS) {
                try {
                    World found = roster.worldOrNull(world);
                    if (found != null && volume.readable(found, ownership)) {
                        return new SightBundle(this, world, found, volume, air, log);
                    }
                } catch (RuntimeException failure) {
                    // A failure here falls through to tracing each ray alone.
                    log.debug(LogTopic.DATA, () -> "Shared sight lines unavailable: " + failure);
                }
            }
        }
        return WorldSightLines.super.rays(world, eye, ends);
    }

    /** A point is asked only where this thread owns its chunk and the chunk is loaded. */
    private boolean readable(World world, Vec3 point) {
        // Only x and z are used because chunks are whole columns. The point's height never changes
        // which chunk holds it.
        int chunkX = SightSegment.chunkIndex(point.x());
        int chunkZ = SightSegment.chunkIndex(point.z());
        return ownership.ownsChunk(world, chunkX, chunkZ) && world.isChunkLoaded(chunkX, chunkZ);
    }

    /**
     * What the caster found: no hit is clear, and a hit blocks only when the segment
     * counts it as cutting the line.
     */
    static RayVerdict verdictOf(RayTraceResult hit, SightSegment segment) {
        // A null result means the caster hit nothing.
        if (hit == null) {
            return RayVerdict.CLEAR;
        }
        Vector position = hit.getHitPosition();
        // A hit that the segment does not count as cutting leaves the line clear.
        return segment.cutAt(position.getX(), position.getY(), position.getZ()) ? RayVerdict.BLOCKED : RayVerdict.CLEAR;
    }
}
