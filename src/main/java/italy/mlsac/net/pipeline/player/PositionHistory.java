/*
 * Keeps the last 40 samples of one player in a ring, ordered by capture time, and answers
 * time-based lookups. append drops any sample that is not strictly newer than the latest, so the
 * ring stays sorted and at can binary search it. at interpolates the position between the two
 * samples around an instant when both are alive, in one world and at most 4 blocks apart.
 * Otherwise it snaps to the nearer sample. between and spanRun scan the samples strictly inside
 * two bounds. All access goes through methods synchronized on the instance.
 */
package italy.mlsac.net.pipeline.player;

import italy.mlsac.net.pipeline.geometry.BoxSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class PositionHistory {

    private static final int KEPT_SAMPLES = 40;
    /**
     * This is compared with the squared distance between feet positions, so two samples more than
     * 4 blocks apart break a run.
     */
    private static final double JUMP_LIMIT_SQUARED = 16.0;
    private static final double MIDPOINT = 0.5;

    private final PlayerSample[] ring = new PlayerSample[KEPT_SAMPLES];
    /**
     * Ring slot of logical index 0, the oldest sample; it only moves once the ring is full.
     */
    private int oldestSlot;
    private int filled;

    public synchronized void append(PlayerSample sample) {
        // Duplicate or out-of-order timestamps are silently discarded. This keeps capture times
        // strictly increasing, which lastNotAfter and the blend divisor in at rely on.
        if (filled > 0 && sample.capturedAt() <= nth(filled - 1).capturedAt()) {
            return;
        }
        // When the ring is full, the newest sample overwrites the oldest slot and the start
        // advances, so logical order still runs from oldest to newest.
        if (filled == KEPT_SAMPLES) {
            ring[oldestSlot] = sample;
            oldestSlot = (oldestSlot + 1) % KEPT_SAMPLES;
        } else {
            ring[(oldestSlot + filled) % KEPT_SAMPLES] = sample;
            filled++;
        }
    }

    synchronized void clear() {
        Arrays.fill(ring, null);
        oldestSlot = 0;
        filled = 0;
    }

    // Nearest recorded sample, linearly interpolated only across contiguous geometry; a broken run snaps to
    // the closer real sample and empty means the instant predates what was recorded.
    public synchronized Optional<PlayerSample> at(long sentAt) {
        if (filled == 0 || sentAt < nth(0).capturedAt()) {
            return Optional.empty();
        }
        int last = lastNotAfter(sentAt);
        PlayerSample older = nth(last);
        // An exact hit, or an instant past the newest sample, returns that real sample unchanged,
        // so times beyond the record clamp to the newest sample.
        if (last == filled - 1 || older.capturedAt() == sentAt) {
            return Optional.of(older);
        }
        PlayerSample newer = nth(last + 1);
        // Example: older at 100, newer at 200 and sentAt 130 give blend 0.3. The nearer sample is
        // then older, and the position moves 30% of the way toward newer.
        double blend = (double) (sentAt - older.capturedAt()) / (newer.capturedAt() - older.capturedAt());
        PlayerSample nearer = blend < MIDPOINT ? older : newer;
        if (!bridgeable(older, newer)) {
            return Optional.of(nearer);
        }
        // The copy keeps yaw, pitch and dimensions from the nearer sample, while interpolatedAt
        // resets its posture, item, charge and mode.
        return Optional.of(nearer.interpolatedAt(
                sentAt,
                older.x() + (newer.x() - older.x()) * blend,
                older.y() + (newer.y() - older.y()) * blend,
                older.z() + (newer.z() - older.z()) * blend));
    }

    // Every sample captured strictly between the bounds, in time order.
    public synchronized List<PlayerSample> between(long lowerExclusive, long upperExclusive) {
        List<PlayerSample> inside = new ArrayList<>();
        for (int i = 0; i < filled; i++) {
            long capturedAt = nth(i).capturedAt();
            if (capturedAt > lowerExclusive && capturedAt < upperExclusive) {
                inside.add(nth(i));
            }
        }
        return inside;
    }

    public synchronized void spanRun(long lowerExclusive, long upperExclusive, PlayerSample anchor,
                                     BoxSpan acc) {
        // Widen the span by every sample strictly inside the bounds that belongs to the anchor's run.
        for (int i = 0; i < filled; i++) {
            PlayerSample sample = nth(i);
            long capturedAt = sample.capturedAt();
            if (capturedAt > lowerExclusive && capturedAt < upperExclusive
                    && oneUnbrokenRun(sample, anchor)) {
                acc.includePlayer(sample.x(), sample.y(), sample.z(), sample.width(), sample.height());
            }
        }
    }

    public static boolean oneUnbrokenRun(PlayerSample sample, PlayerSample anchor) {
        // Only the sample's liveness is checked; the anchor itself may be dead.
        return sample.alive() && closeInSameWorld(sample, anchor);
    }

    private static boolean bridgeable(PlayerSample older, PlayerSample newer) {
        return older.alive() && newer.alive() && closeInSameWorld(older, newer);
    }

    private static boolean closeInSameWorld(PlayerSample first, PlayerSample second) {
        return first.world().equals(second.world())
                && first.feet().squaredDistanceTo(second.feet()) <= JUMP_LIMIT_SQUARED;
    }

    // Highest index whose sample is not after the requested instant, assuming filled > 0.
    private int lastNotAfter(long sentAt) {
        int low = 0;
        int high = filled - 1;
        while (low < high) {
            // Rounding mid upward lets the loop advance when low is set to mid. For example, low 2
            // and high 3 give mid 3 instead of looping on 2.
            int mid = (low + high + 1) >>> 1;
            if (nth(mid).capturedAt() <= sentAt) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private PlayerSample nth(int index) {
        // The modulo wraps logical indexes past the end of the array back to its start.
        return ring[(oldestSlot + index) % KEPT_SAMPLES];
    }
}
