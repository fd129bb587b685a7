package italy.mlsac.net.suppression.lag;

import italy.mlsac.net.suppression.chance.EngineRandom;

/**
 * A gap range, in milliseconds, a timer waits between firings, drawn uniformly per gap.
 */
public record IntervalRange(long lowerMillis, long upperMillis) {

    /** @return the milliseconds until the next firing, drawn fresh per gap and rounded to the nearest millisecond */
    public long draw(EngineRandom random) {
        // A 1500-3000 range gives gaps of about 1500 to 3000 ms.
        return Math.round(random.uniform(lowerMillis, upperMillis));
    }
}
