package italy.mlsac.net.backend.wire;

/**
 * The SplitMix64 pseudorandom generator: a Weyl sequence whose state is passed
 * through a fixed 64-bit mixing function on every draw.
 */
public final class SplitMix64 {

	// The golden-ratio increment of the Weyl sequence.
	private static final long GOLDEN_GAMMA = 0x9e3779b97f4a7c15L;
	// Multipliers of the mixing function.
	private static final long SPECIAL_MIX_1 = 0xbf58476d1ce4e5b9L;
	private static final long SPECIAL_MIX_2 = 0x94d049bb133111ebL;
	// 2^-53: scales the top 53 bits of a draw onto [0.0, 1.0).
	private static final double UNIT_STEP = 0x1.0p-53;

	private long state;

	/**
	 * Equal seeds give equal sequences. The state is unsynchronized, so one instance must not be
	 * drawn from by two threads at once.
	 */
	public SplitMix64(final long seed) {
		this.state = seed;
	}

	/** Returns the next pseudorandom long from this generator's sequence. */
	public long next() {
		// Long addition wraps modulo 2^64, which the Weyl step relies on.
		this.state += GOLDEN_GAMMA;
		long z = this.state;
		z = (z ^ z >>> 30) * SPECIAL_MIX_1;
		z = (z ^ z >>> 27) * SPECIAL_MIX_2;
		return z ^ z >>> 31;
	}

	/** The next value scaled onto [0.0, 1.0), 0.0 inclusive. */
	public double nextUnit() {
		// The top 53 bits fill a double's mantissa exactly. The largest result is 1 - 2^-53, so
		// 1.0 is never returned.
		return (this.next() >>> 11) * UNIT_STEP;
	}
}
