package italy.mlsac.net.backend.wire;

/**
 * The session's jitter: the filler value the derived columns draw when they mix
 * their operands.
 *
 * <p>One stream per session, seeded from the seed's jitter bits and never reset.
 * Each draw is {@code 2 * nextUnit() - 1}.
 */
public final class JitterStream {

    private final SplitMix64 generator;

    public JitterStream(final WireSeed seed) {
        this.generator = new SplitMix64(seed.jitterBits());
    }

    /** Draws the next jitter sample, in the range {@code [-1, 1)}. */
    public double draw() {
        // nextUnit lies in [0, 1), so the draw lies in [-1, 1). For example, 0.25 maps to -0.5.
        return 2 * this.generator.nextUnit() - 1;
    }
}
