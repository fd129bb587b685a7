package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.clock.RandomSource;
import italy.mlsac.net.pipeline.environment.MonotonicClock;
import italy.mlsac.net.pipeline.environment.MonotonicPurpose;
import italy.mlsac.net.pipeline.environment.UuidPurpose;
import italy.mlsac.net.pipeline.environment.UuidSource;
import italy.mlsac.net.pipeline.environment.WallClock;
import italy.mlsac.net.pipeline.environment.WallPurpose;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Monotonic, wall, and UUID sources backed by the core clock and
 * random source.
 */
public final class CoreTimeSources implements MonotonicClock, WallClock, UuidSource {

    /**
     * The clock the times are read off.
     */
    private final Clock clock;

    /**
     * The random source UUIDs are drawn from.
     */
    private final RandomSource random;

    /**
     * @param clock the clock the times are read off
     * @param random the random source UUIDs are drawn from
     */
    public CoreTimeSources(Clock clock, RandomSource random) {
        this.clock = clock;
        this.random = random;
    }

    @Override
    public long nanos(MonotonicPurpose purpose) {
        // Monotonic nanos are meaningful only as differences between readings, never as a time of
        // day.
        return clock.monotonicNanos(purpose.tag());
    }

    @Override
    public Instant instant(WallPurpose purpose) {
        return clock.wallInstant(purpose.tag());
    }

    @Override
    public String localStamp(WallPurpose purpose, String pattern) {
        // A new formatter is built on each call from the caller's pattern, and an invalid pattern
        // throws IllegalArgumentException. The zone is the JVM default, so the same instant
        // renders differently on hosts set to other zones.
        return DateTimeFormatter.ofPattern(pattern)
                .withZone(ZoneId.systemDefault())
                .format(instant(purpose));
    }

    @Override
    public UUID next(UuidPurpose purpose) {
        return random.randomUuid(purpose.tag());
    }
}
