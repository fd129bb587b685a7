package italy.mlsac.net.backend.wire;

import java.util.Optional;

/**
 * The seed a backend offers for the scrambled wire. It arrives as a decimal string and is read as an
 * unsigned 64-bit value.
 */
public record WireSeed(long bits) {

    /** Mixed into the seed to derive a second word from it. */
    private static final long JITTER_MASK = 0xD1B54A32D192ED03L;

    /**
     * A string of digits naming an unsigned integer of at most 64 bits; anything else is empty.
     */
    public static Optional<WireSeed> parse(String decimal) {
        // The digit check rejects a leading '+' that the unsigned parse would otherwise accept.
        if (decimal == null || decimal.isEmpty() || !decimal.chars().allMatch(Character::isDigit)) {
            return Optional.empty();
        }
        try {
            // Values up to 2^64 − 1 are accepted. For example, "18446744073709551615" gives bits
            // −1, and toString gives the same string back.
            return Optional.of(new WireSeed(Long.parseUnsignedLong(decimal)));
        } catch (NumberFormatException tooBig) {
            return Optional.empty();
        }
    }

    /**
     * The second word derived from the seed.
     */
    public long jitterBits() {
        // XOR with a fixed mask, so one seed always yields the same second word.
        return bits ^ JITTER_MASK;
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(bits);
    }
}
