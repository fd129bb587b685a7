package italy.mlsac.net.backend.wire;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A float read back as the double of its shortest decimal rendering, so the
 * value written out is the one that parses back to the same float.
 *
 * <p>On Java 19+ the value is first taken from {@code Float.toString}; where that
 * is inconclusive, and on older runtimes, the exact value is rounded to
 * increasing digit counts until the result converts back to the same float.
 */
public final class ShortestFloat {

    private ShortestFloat() {
    }

    /**
     * The shortest decimal of this float, as a double.
     *
     * @param value any float
     * @return that decimal as a double; NaN for NaN and the infinities, and
     * {@code 0.0} for either zero
     */
    public static double asWritten(final float value) {
        // NaN and both infinities map to NaN.
        if (!Float.isFinite(value)) {
            return Double.NaN;
        }
        // Both +0.0f and -0.0f give +0.0, so the sign of zero is dropped.
        if (value == 0.0f) {
            return 0.0;
        }
        // Whole numbers below 2^24 are exact as doubles already.
        if (Math.abs(value) < EXACT_WHOLE_LIMIT && value == (float) Math.rint(value)) {
            return value;
        }
        if (SHORTEST_TO_STRING) {
            final double fast = fromToString(value);
            if (!Double.isNaN(fast)) {
                return fast;
            }
            // Inconclusive: fall back to the rounding search.
        }
        return byRounding(value);
    }

    // Most decimal digits a float ever needs to round-trip.
    private static final int MAXIMUM_DIGITS = 9;

    // 2^24: up to here every whole number is exactly a float.
    private static final float EXACT_WHOLE_LIMIT = 16_777_216.0f;

    // Rounding contexts for 1 to MAXIMUM_DIGITS digits, built once.
    private static final MathContext[] PRECISIONS = precisions();

    private static MathContext[] precisions() {
        final MathContext[] contexts = new MathContext[MAXIMUM_DIGITS];
        for (int digits = 1; digits <= MAXIMUM_DIGITS; digits++) {
            contexts[digits - 1] = new MathContext(digits, RoundingMode.HALF_UP);
        }
        return contexts;
    }

    // Java 19+ renders floats with Float.toString's shortest-digits algorithm.
    static final boolean SHORTEST_TO_STRING = Runtime.version().feature() >= 19;

    static double byRounding(final float value) {
        // The widening to double is exact, so the BigDecimal holds the float's exact binary value.
        // For 0.1f that is 0.100000001490116….
        final BigDecimal exact = new BigDecimal((double) value);
        // Digit counts 1 to 9 are tried, shortest first. For 0.1f, one digit gives 0.1, which
        // converts back to 0.1f, so 0.1 is returned instead of 0.10000000149011612.
        for (final MathContext precision : PRECISIONS) {
            final double candidate = Double.parseDouble(exact.round(precision).toString());
            if ((float) candidate == value) {
                return candidate;
            }
        }
        // No digit count round-tripped; keep the value itself.
        return value;
    }

    /**
     * Reads the value out of {@code Float.toString}: the parsed rendering is used
     * when it lies within just under half a unit of its last digit from the float.
     * Renderings of one or two significant digits, and last-digit units outside
     * {@code 1e-40} to {@code 1e39}, answer {@code NaN}, meaning: do not use this path.
     */
    static double fromToString(final float value) {
        final String text = Float.toString(value);
        int end = text.length();
        int exponent = 0;
        final int marker = text.indexOf('E');
        if (marker >= 0) {
            // The exponent after 'E' moves the decimal point. A leading '-' is neither a digit nor
            // a point, so the loop skips it.
            exponent = Integer.parseInt(text, marker + 1, text.length(), 10);
            end = marker;
        }
        // Mantissa digits with a decimal-point position counted over them.
        int position = 0;
        int point = -1;
        int first = -1;
        int lastNonZero = -1;
        for (int i = 0; i < end; i++) {
            final char c = text.charAt(i);
            if (c == '.') {
                point = position;
            } else if (c >= '0' && c <= '9') {
                // Leading zeros count for the position but not as significant digits.
                if (first < 0 && c == '0') {
                    position++;
                    continue;
                }
                if (first < 0) {
                    first = position;
                }
                if (c != '0') {
                    lastNonZero = position;
                }
                position++;
            }
        }
        // With no '.', the point sits after the last digit.
        if (point < 0) {
            point = position;
        }
        // Worked example for "0.001234": first = 3, lastNonZero = 6 and point = 1, giving 4
        // digits. Then leading = -3 and unit = -6, so the parsed value must lie within just under
        // 0.5e-6 of the float.
        final int digits = lastNonZero - first + 1;
        // Renderings this short are left to the rounding search.
        if (digits <= 2) {
            return Double.NaN;
        }
        final int leading = point - first - 1 + exponent;
        final int unit = leading - digits + 1;
        // The table covers 1e-40 to 1e39 and is indexed by unit + 40.
        if (unit < -POWER_OFFSET || unit > POWERS_OF_TEN.length - 1 - POWER_OFFSET) {
            return Double.NaN;
        }
        // The text is parsed as a double, so the result keeps the rendering's decimal digits as
        // closely as a double can.
        final double candidate = Double.parseDouble(text);
        final double half = 0.5 * POWERS_OF_TEN[unit + POWER_OFFSET];
        if (Math.abs(candidate - value) < half * TIE_MARGIN) {
            return candidate;
        }
        return Double.NaN;
    }

    private static final double[] POWERS_OF_TEN = powersOfTen();
    private static final int POWER_OFFSET = 40;

    // Keeps the acceptance test strictly inside the half-unit bound.
    private static final double TIE_MARGIN = 0.999999;

    private static double[] powersOfTen() {
        // Index i holds 1e(i - 40), each parsed from text, so it is the closest double to that
        // power.
        final double[] powers = new double[80];
        for (int i = 0; i < powers.length; i++) {
            powers[i] = Double.parseDouble("1e" + (i - POWER_OFFSET));
        }
        return powers;
    }
}
