package italy.mlsac.net.crystal.windows;

import java.util.List;

/**
 * The ten outcome counters carried at every boundary. Positional constants, not an enum: the same indices
 * address the counts array of a {@link Bound}.
 */
public final class Counts {

    /** Positional indices; {@link #NAMES} mirrors them exactly. */
    public static final int ACTIONS = 0;
    public static final int CRYSTAL_PLACES = 1;
    public static final int CRYSTAL_ATTACKS = 2;
    public static final int ANCHOR_PLACES = 3;
    public static final int ANCHOR_CHARGES = 4;
    public static final int ANCHOR_DETONATIONS = 5;
    public static final int SWAPS = 6;
    public static final int MARKERS = 7;
    public static final int SEGMENT_CHANGES = 8;
    public static final int TELEPORTS = 9;

    /**
     * N must equal the number of indices and the size of NAMES, because CycleLog and History size
     * their flat count storage as capacity * N.
     */
    public static final int N = 10;

    /**
     * The order must match the indices: RangeCounts names column c from NAMES and fills it from
     * count index c.
     */
    public static final List<String> NAMES = List.of("actions", "crystal_places", "crystal_attacks", "anchor_places", "anchor_charges", "anchor_detonations", "swaps", "markers", "segment_changes", "teleports");

    private Counts() {}
}
