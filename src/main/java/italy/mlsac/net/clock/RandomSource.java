package italy.mlsac.net.clock;

import java.util.UUID;

/**
 * Single source of randomness for the whole engine.
 *
 * <p>Routing random call sites through this interface isolates them so a
 * deterministic implementation can be swapped in for replay tests, while
 * production wires each method to {@link java.util.concurrent.ThreadLocalRandom}
 * (or {@link java.util.UUID#randomUUID()}) with {@code purpose} ignored.
 *
 * <p>The {@code purpose} argument is a free-form tag naming the call site. The
 * real implementation discards it; a scripted or seeded implementation may use it
 * to key replay responses.
 */
public interface RandomSource {

    /** A value in {@code [0, bound)}; {@code bound} must be positive. */
    long nextLong(String purpose, long bound);

    /** A pseudo-random {@code double} in {@code [0.0, 1.0)}. */
    double nextDouble(String purpose);

    /** A random {@link java.util.UUID}. */
    UUID randomUuid(String purpose);
}
