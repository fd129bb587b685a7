/*
 * Tallies the last 80 divisors into buckets, so the most common step can be read off. Three
 * structures work together: a circular list of the bucket key each divisor was counted under, a
 * map from key to count, and an ascending array of live keys for fast proximity checks. add first
 * evicts the oldest entry when full, decrementing its bucket and dropping the key once the count
 * hits zero. The new divisor then joins a nearby bucket or opens one keyed by itself.
 */
package italy.mlsac.net.pipeline.rotation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A bounded tally of the most recent divisors, grouping divisors that lie within a tolerance of
 * an existing key, so the most popular bucket can be read off.
 */
public final class StepFrequencyTable
{
    private static final int REMEMBERED = 80;

    /**
     * A one-element int array acts as a mutable counter, so increments need no re-put.
     */
    private final Map<Double, int[]> tallies = new HashMap<>();

    /**
     * Holds keys rather than raw divisors, so eviction decrements the bucket a merged divisor
     * actually joined.
     */
    private final Double[] remembered = new Double[REMEMBERED];

    /**
     * Only the first keyCount entries are live, kept ascending for binary search.
     */
    private final double[] sortedKeys = new double[REMEMBERED + 1];

    private int keyCount;

    private int firstRemembered;

    private int rememberedCount;

    /**
     * @param tolerance how close a divisor must be to an existing key to count toward it
     */
    public void add(double divisor, double tolerance)
    {
        // Eviction comes before insertion, so the 81st add first releases the oldest entry.
        if (this.rememberedCount == REMEMBERED)
        {
            this.release(this.remembered[this.firstRemembered]);
            this.firstRemembered = (this.firstRemembered + 1) % REMEMBERED;
            this.rememberedCount--;
        }
        // The binary-search check is a cheap gate; the map scan then returns the first key within
        // tolerance in HashMap order, which need not be the closest one.
        Map.Entry<Double, int[]> near = this.anyKeyNear(divisor, tolerance)
                ? this.entryNear(divisor, tolerance)
                : null;
        Double key;
        int[] tally;
        if (near == null)
        {
            // A new bucket is keyed at the divisor and never re-centred: with tolerance 0.001 and
            // key 0.150, a divisor of 0.1505 joins it but 0.1512 opens a new key.
            key = divisor;
            tally = new int[1];
            if (this.tallies.put(key, tally) == null)
            {
                this.rememberKey(divisor);
            }
        }
        else
        {
            key = near.getKey();
            tally = near.getValue();
        }
        tally[0]++;
        // The key is recorded, not the raw divisor, to match the bucket counted above.
        this.remembered[(this.firstRemembered + this.rememberedCount) % REMEMBERED] = key;
        this.rememberedCount++;
    }

    /**
     * Number of divisors currently remembered.
     */
    public int size()
    {
        return this.rememberedCount;
    }

    /**
     * @return the most populated bucket, or {@link Peak#NONE} when the table is empty
     */
    public Peak mostPopular()
    {
        // Starting at count 0 lets any live bucket win; on ties the first seen in HashMap order is
        // kept.
        double key = Peak.NONE.key();
        int count = Peak.NONE.count();
        for (Map.Entry<Double, int[]> tally : this.tallies.entrySet())
        {
            int total = tally.getValue()[0];
            if (total > count)
            {
                count = total;
                key = tally.getKey();
            }
        }
        return count == Peak.NONE.count() ? Peak.NONE : new Peak(key, count);
    }

    public void clear()
    {
        // The circular list's contents are left as they are; with the counters reset, they are
        // ignored until overwritten.
        this.tallies.clear();
        this.keyCount = 0;
        this.firstRemembered = 0;
        this.rememberedCount = 0;
    }

    private boolean anyKeyNear(double divisor, double tolerance)
    {
        // Only the nearest live keys below and above the insertion point can be closest: with keys
        // [0.10, 0.15], divisor 0.1495 inserts at 1 and checks 0.15 then 0.10.
        int above = Arrays.binarySearch(this.sortedKeys, 0, this.keyCount, divisor);
        if (above >= 0)
        {
            return 0.0 < tolerance;
        }
        above = -above - 1;
        return above < this.keyCount && Math.abs(this.sortedKeys[above] - divisor) < tolerance
                || above > 0 && Math.abs(this.sortedKeys[above - 1] - divisor) < tolerance;
    }

    private Map.Entry<Double, int[]> entryNear(double divisor, double tolerance)
    {
        for (Map.Entry<Double, int[]> tally : this.tallies.entrySet())
        {
            if (Math.abs(tally.getKey() - divisor) < tolerance)
            {
                return tally;
            }
        }
        return null;
    }

    private void release(Double key)
    {
        int[] tally = this.tallies.get(key);
        // When the last remembered reference leaves, the key goes from both the map and the sorted
        // array.
        if (--tally[0] == 0)
        {
            this.tallies.remove(key);
            this.forgetKey(key);
        }
    }

    private void rememberKey(double key)
    {
        // The key must be absent, so binarySearch returns -(insertion point)-1, negated here; the
        // tail shifts right one place.
        int at = -Arrays.binarySearch(this.sortedKeys, 0, this.keyCount, key) - 1;
        System.arraycopy(this.sortedKeys, at, this.sortedKeys, at + 1, this.keyCount - at);
        this.sortedKeys[at] = key;
        this.keyCount++;
    }

    private void forgetKey(double key)
    {
        // The key must be present; the entries after it shift left over it.
        int at = Arrays.binarySearch(this.sortedKeys, 0, this.keyCount, key);
        this.keyCount--;
        System.arraycopy(this.sortedKeys, at + 1, this.sortedKeys, at, this.keyCount - at);
    }

    /**
     * A bucket key and how many remembered divisors it holds.
     */
    public record Peak(double key, int count)
    {
        /**
         * Count 0 never names a real bucket, because live counts are at least 1.
         */
        static final Peak NONE = new Peak(0, 0);
    }
}
