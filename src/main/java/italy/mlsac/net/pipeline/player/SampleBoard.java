/*
 * Snapshot of the tracked players for one revision, offering lookup by entity number and proximity
 * search within a world. of keeps only tracks that currently hold a sample and packs them into an
 * array. It then builds an entity index sorted by number and groups placeable samples by world
 * into WorldCells. Queries read each track's sample at call time, so the results can differ from
 * the samples seen when the board was built.
 */
package italy.mlsac.net.pipeline.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class SampleBoard {

    /**
     * Every query on it finds nothing: byEntity returns null, everyone returns an empty list and
     * visitNear visits no one.
     */
    static final SampleBoard EMPTY = new SampleBoard(Long.MIN_VALUE, new SampleTrack[0],
            new long[0], new WorldCells[0]);

    /**
     * Extracts the position in members from the low 32 bits of an entityIndex entry.
     */
    private static final long INDEX_MASK = 0xFFFFFFFFL;

    private final long revision;
    private final SampleTrack[] members;
    private final long[] entityIndex; // (entityNumber << 32) | position into members, sorted by entity
    private final WorldCells[] worlds;

    private SampleBoard(long revision, SampleTrack[] members, long[] entityIndex, WorldCells[] worlds) {
        this.revision = revision;
        this.members = members;
        this.entityIndex = entityIndex;
        this.worlds = worlds;
    }

    static SampleBoard of(long revision, List<SampleTrack> tracked) {
        List<SampleTrack> existing = new ArrayList<>(tracked.size());
        List<PlayerSample> samples = new ArrayList<>(tracked.size());
        for (SampleTrack track : tracked) {
            PlayerSample sample = track.sample();
            if (sample != null) {
                existing.add(track);
                samples.add(sample);
            }
        }
        SampleTrack[] packed = existing.toArray(new SampleTrack[0]);
        long[] byEntity = new long[packed.length];
        for (int i = 0; i < packed.length; i++) {
            // Putting the number in the high half makes a plain sort order entries by entity
            // number, then by position. For example, entity 7 at position 2 becomes 7<<32|2.
            // Because the shift keeps the sign, negative numbers sort below positive ones.
            byEntity[i] = ((long) samples.get(i).entityNumber()) << 32 | i;
        }
        Arrays.sort(byEntity);
        return new SampleBoard(revision, packed, byEntity, worldsOf(existing, samples));
    }

    long revision() {
        return revision;
    }

    /**
     * Reads the current samples, so a track whose sample was dropped after the build is skipped.
     */
    public List<PlayerSample> everyone() {
        List<PlayerSample> all = new ArrayList<>(members.length);
        for (SampleTrack track : members) {
            PlayerSample sample = track.sample();
            if (sample != null) {
                all.add(sample);
            }
        }
        return all;
    }

    /**
     * A lower-bound binary search finds the first index entry with this number, then a linear walk
     * checks the entries that share it.
     */
    public PlayerSample byEntity(int entityNumber) {
        int low = 0;
        int high = entityIndex.length - 1;
        int firstCandidate = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = (int) (entityIndex[mid] >> 32);
            if (value < entityNumber) {
                low = mid + 1;
            } else {
                if (value == entityNumber) {
                    // The search keeps going left after a match, so duplicate numbers resolve to
                    // the leftmost entry.
                    firstCandidate = mid;
                }
                high = mid - 1;
            }
        }
        if (firstCandidate < 0) {
            return null;
        }
        // The first entry whose live sample still carries this entity number wins.
        for (int i = firstCandidate; i < entityIndex.length; i++) {
            if ((int) (entityIndex[i] >> 32) != entityNumber) {
                break;
            }
            PlayerSample candidate = members[(int) (entityIndex[i] & INDEX_MASK)].sample();
            // A track's current sample may carry a different entity number than it did at build
            // time, so the index key alone is not enough.
            if (candidate != null && candidate.entityNumber() == entityNumber) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Each world appears in at most one WorldCells, so the search stops at the first match; an
     * unknown world visits no one.
     */
    public void visitNear(UUID world, double x, double z, double radius, SampleVisitor visitor) {
        for (WorldCells cells : worlds) {
            if (cells.holds(world)) {
                cells.visitNear(x, z, radius, visitor);
                return;
            }
        }
    }

    /**
     * Groups are made in first-seen world order using a linear indexOf, and each track stays
     * paired with its sample from build time.
     */
    private static WorldCells[] worldsOf(List<SampleTrack> existing, List<PlayerSample> samples) {
        List<UUID> worldIds = new ArrayList<>();
        List<List<SampleTrack>> groupedTracks = new ArrayList<>();
        List<List<PlayerSample>> groupedSamples = new ArrayList<>();
        for (int i = 0; i < existing.size(); i++) {
            PlayerSample sample = samples.get(i);
            if (!WorldCells.placeable(sample)) {
                continue; // not placeable in world space: stays reachable only through byEntity
            }
            int group = worldIds.indexOf(sample.world());
            if (group < 0) {
                worldIds.add(sample.world());
                groupedTracks.add(new ArrayList<>());
                groupedSamples.add(new ArrayList<>());
                group = worldIds.size() - 1;
            }
            groupedTracks.get(group).add(existing.get(i));
            groupedSamples.get(group).add(sample);
        }
        WorldCells[] built = new WorldCells[worldIds.size()];
        for (int i = 0; i < built.length; i++) {
            built[i] = WorldCells.of(worldIds.get(i), groupedTracks.get(i), groupedSamples.get(i));
        }
        return built;
    }
}
