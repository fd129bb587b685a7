/*
 * Spatial index of one world's players on a grid of 8-block columns over x and z. of sorts the
 * distinct cell keys and lays the tracks out cell by cell with a counting sort, so each cell's
 * tracks form one slice of packed bounded by cellStarts. visitNear walks every cell that overlaps
 * a square around a point, finds each cell by binary search and passes its current samples to the
 * visitor. samePlace tells callers whether a new sample lands in a different cell, world or entity
 * number.
 */
package italy.mlsac.net.pipeline.player;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

final class WorldCells {

    private static final double CELL_BLOCKS = 8.0;
    /**
     * Pads the scanned square slightly past the radius on each side.
     */
    private static final double EDGE_SLACK = 0.001;
    /**
     * These bounds sit two inside int range, so the cell loops in visitNear can step one past the
     * last cell without overflowing.
     */
    private static final double LOWEST_CELL = -2.147483646E09;
    private static final double HIGHEST_CELL = 2.147483645E09;

    private final UUID world;
    private final long[] cellKeys;     // sorted
    private final int[] cellStarts;    // cellKeys.length + 1 offsets into packed
    private final SampleTrack[] packed;

    private WorldCells(UUID world, long[] cellKeys, int[] cellStarts, SampleTrack[] packed) {
        this.world = world;
        this.cellKeys = cellKeys;
        this.cellStarts = cellStarts;
        this.packed = packed;
    }

    static WorldCells of(UUID world, List<SampleTrack> tracks, List<PlayerSample> samples) {
        int count = tracks.size();
        long[] perPlayer = new long[count];
        for (int i = 0; i < count; i++) {
            PlayerSample sample = samples.get(i);
            perPlayer[i] = key(cell(sample.x()), cell(sample.z()));
        }
        long[] sorted = perPlayer.clone();
        Arrays.sort(sorted);
        int distinct = 0;
        // The sorted keys are deduplicated in place; for example, 3,3,5 compacts to 3,5 with
        // distinct 2.
        for (int i = 0; i < count; i++) {
            if (i == 0 || sorted[i] != sorted[i - 1]) {
                sorted[distinct++] = sorted[i];
            }
        }
        long[] cellKeys = Arrays.copyOf(sorted, distinct);
        int[] cellStarts = new int[distinct + 1];
        int[] cellOf = new int[count];
        for (int i = 0; i < count; i++) {
            // Every key is present in cellKeys, so binarySearch returns a real index here.
            cellOf[i] = Arrays.binarySearch(cellKeys, perPlayer[i]);
            // Each cell's count goes in slot c+1, so the prefix sum below turns counts into start
            // offsets. For example, counts 2 and 1 give starts 0, 2 and 3.
            cellStarts[cellOf[i] + 1]++;
        }
        for (int c = 0; c < distinct; c++) {
            cellStarts[c + 1] += cellStarts[c];
        }
        // One write cursor per cell, starting at the cell's first slot, so tracks keep their input
        // order within a cell.
        int[] cursor = Arrays.copyOf(cellStarts, distinct);
        SampleTrack[] packed = new SampleTrack[count];
        for (int i = 0; i < count; i++) {
            packed[cursor[cellOf[i]]++] = tracks.get(i);
        }
        return new WorldCells(world, cellKeys, cellStarts, packed);
    }

    // Cells only file players with a known world and finite column position.
    static boolean placeable(PlayerSample sample) {
        return sample != null && sample.world() != null
                && Double.isFinite(sample.x()) && Double.isFinite(sample.z());
    }

    // True when two samples file the player into the same cell of the same world under the same entity number.
    static boolean samePlace(PlayerSample before, PlayerSample after) {
        boolean beforePlaced = placeable(before);
        if (beforePlaced != placeable(after)) {
            return false;
        }
        if (!beforePlaced) {
            // When neither sample is placed, they match only if both are null, or both are
            // non-null with the same entity number.
            return (before == null) == (after == null)
                    && (before == null || before.entityNumber() == after.entityNumber());
        }
        // placeable() guarantees finite columns, so cell() only ever sees finite inputs here
        return before.entityNumber() == after.entityNumber()
                && Objects.equals(before.world(), after.world())
                && cell(before.x()) == cell(after.x())
                && cell(before.z()) == cell(after.z());
    }

    boolean holds(UUID candidate) {
        return world.equals(candidate);
    }

    void visitNear(double x, double z, double radius, SampleVisitor visitor) {
        // Example: x 10 with radius 4 scans from floor(5.999/8)=0 to floor(14.001/8)=1. Samples
        // are not filtered by distance, so the visitor sees everyone in the overlapping cells.
        int firstCellX = cell(x - radius - EDGE_SLACK);
        int lastCellX = cell(x + radius + EDGE_SLACK);
        int firstCellZ = cell(z - radius - EDGE_SLACK);
        int lastCellZ = cell(z + radius + EDGE_SLACK);
        for (int cellX = firstCellX; cellX <= lastCellX; cellX++) {
            for (int cellZ = firstCellZ; cellZ <= lastCellZ; cellZ++) {
                int found = Arrays.binarySearch(cellKeys, key(cellX, cellZ));
                if (found < 0) {
                    continue;
                }
                for (int i = cellStarts[found]; i < cellStarts[found + 1]; i++) {
                    // Reads the track's current sample, which may have moved since the board was
                    // built.
                    PlayerSample sample = packed[i].sample();
                    if (sample != null) {
                        visitor.visit(sample);
                    }
                }
            }
        }
    }

    private static int cell(double coordinate) {
        // floor keeps negative coordinates correct: x -0.5 lands in cell -1, not 0. Clamping keeps
        // huge or infinite values inside int range.
        double cells = Math.floor(coordinate / CELL_BLOCKS);
        return (int) Math.max(LOWEST_CELL, Math.min(HIGHEST_CELL, cells));
    }

    private static long key(int cellX, int cellZ) {
        // Masking z stops a negative z from sign-extending over the x half. Keys sort by x cell,
        // then by z cell.
        return ((long) cellX << 32) | (cellZ & 0xFFFFFFFFL);
    }
}
