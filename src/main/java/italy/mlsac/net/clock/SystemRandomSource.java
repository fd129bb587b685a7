package italy.mlsac.net.clock;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/** Native-randomness {@link RandomSource}: {@link ThreadLocalRandom} and {@link UUID#randomUUID()}, {@code purpose} ignored. */
public final class SystemRandomSource implements RandomSource {
    /**
     * ThreadLocalRandom.current() is fetched on every call, so any thread may use these methods.
     * nextLong throws IllegalArgumentException when bound is not positive.
     */
    @Override public long nextLong(String purpose, long bound) { return ThreadLocalRandom.current().nextLong(bound); }
    @Override public double nextDouble(String purpose) { return ThreadLocalRandom.current().nextDouble(); }
    @Override public UUID randomUuid(String purpose) { return UUID.randomUUID(); }
}
