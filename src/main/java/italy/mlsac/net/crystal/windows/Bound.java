package italy.mlsac.net.crystal.windows;

/**
 * One boundary of a slice: where the event stream stood at a specific instant. The same shape is used
 * for the start and the end, so what a window contained can be measured by differencing the counts of
 * its two bounds.
 *
 * @param seq       row sequence at the boundary
 * @param ns        boundary instant in nanoseconds
 * @param tick      server tick at the boundary
 * @param index     history index this boundary stands against
 * @param counts    the running {@link Counts} totals at this instant
 */
public record Bound(long seq, long ns, long tick, long index, long[] counts) {

    /**
     * Only the instant changes. The new bound shares this bound's counts array, so writes through
     * either are seen by both.
     */
    public Bound withNs(long newNs) {
        return new Bound(seq, newNs, tick, index, counts);
    }
}
