/*
 * Summarises a latency probe: positive samples count as successes and are averaged. The caller
 * supplies attempts separately.
 */
package italy.mlsac.net.backend;

import java.util.List;
import java.util.OptionalLong;

/**
 * Latency probe outcome. {@code averageMillis} is {@code OptionalLong.empty()} when no sample
 * succeeded.
 */
public record LatencyResult(int attempts, int successes, OptionalLong averageMillis) {

    public static LatencyResult of(java.util.List<Long> millis, int attempts) {
        long sum = 0;
        int successes = 0;
        for (long value : millis) {
            if (value > 0) {
                sum += value;
                successes++;
            }
        }
        // Integer division truncates: samples 10, 0 and 15 give 2 successes and an average of 12.
        return new LatencyResult(attempts, successes, successes == 0 ? OptionalLong.empty() : OptionalLong.of(sum / successes));
    }
}
