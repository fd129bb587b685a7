/*
 * Immutable group of nine long counters and nanosecond timings, with only record accessors.
 */
package italy.mlsac.net.crystal.events;

public record Stamp(long seq, long segment, long elapsedNs, long serverTick, long clientTick, long moves, long phaseNs,
                    long sentTxn, long ackTxn) {
}
