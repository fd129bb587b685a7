package italy.mlsac.net.crystal.grid;

import italy.mlsac.net.crystal.events.EventRow;
import italy.mlsac.net.crystal.windows.Signals;

/** Parses a formatted decimal number by accumulating up to 17 significant digits in a `double` and
 *  scaling by a table of powers of ten. */
final class CsvFloat {

    private static final int MAX_DIGITS = 17;
    /**
     * Holds 1e0 through 1e308, indexed by decimal exponent; 1e308 is the largest power of ten a
     * double can hold as a finite value.
     */
    private static final double[] POW10 = new double[309];

    static {
        // Each entry is parsed from its own text rather than built by repeated multiplication, so
        // rounding errors do not build up along the table.
        for (int i = 0; i < POW10.length; ++i) POW10[i] = Double.parseDouble("1e" + i);
    }
    private CsvFloat() {}

    /** A typed value to a double: NaN when {@link Signals#num} gives NaN, otherwise the value's text
     *  parsed, falling back to {@link Signals#num} when the parse is not finite. */
    static double value(Object v) {
        double d = Signals.num(v);
        if (Double.isNaN(d)) return d;
        String s;
        if (v instanceof CharSequence cs) s = cs.toString().trim();
        else { var b = new StringBuilder(24); EventRow.append(b, v); s = b.toString(); }
        double p = parse(s);
        return Double.isFinite(p) ? p : d; // infinity means it outran this parser, not that the cell was infinity
    }

    /** A decimal string to a double, NaN when it has no digits. */
    static double parse(String s) {
        int n = s.length(), p = 0;
        boolean neg = false;
        if (p < n && (s.charAt(p) == '-' || s.charAt(p) == '+')) { neg = s.charAt(p) == '-'; ++p; }
        double val = 0;
        int exp = 0, sig = 0, frac = 0, nd = 0;
        while (p < n && digit(s.charAt(p))) {
            // Capping the kept digits at 17 keeps val below 1e17; for "12.5", val ends as 125 with
            // frac 1, so exp is -1 and the result is 12.5.
            if (sig < MAX_DIGITS) { val = val * 10 + (s.charAt(p) - '0'); if (val != 0) ++sig; }
            else ++exp; // digits past the precision move the decade, not the mantissa
            ++p; ++nd;
        }
        if (p < n && s.charAt(p) == '.') {
            ++p;
            while (sig < MAX_DIGITS && p < n && digit(s.charAt(p))) { val = val * 10 + (s.charAt(p) - '0'); ++p; if (val != 0) ++sig; ++frac; ++nd; }
            while (p < n && digit(s.charAt(p))) ++p; // fraction digits past the precision are dropped
            exp -= frac;
        }
        // Text such as "", "-" or "." has no digits and returns NaN here, before any sign or
        // exponent is applied.
        if (nd == 0) return Double.NaN;
        if (neg) val = -val;
        if (p < n && (s.charAt(p) == 'e' || s.charAt(p) == 'E')) {
            ++p;
            boolean eneg = false;
            if (p < n && (s.charAt(p) == '-' || s.charAt(p) == '+')) { eneg = s.charAt(p) == '-'; ++p; }
            int e = 0, d2 = 0;
            while (d2 < MAX_DIGITS && p < n && digit(s.charAt(p))) { e = e * 10 + (s.charAt(p) - '0'); ++p; ++d2; }
            exp = eneg ? exp - e : exp + e;
        }
        if (exp > 308) return neg ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        if (exp > 0) return val * POW10[exp];
        // No table entry goes past 1e308, so the division is split in two: exp -320 gives val /
        // 1e12 / 1e308.
        if (exp < -308) { // subnormal or zero, divide piecewise
            // Below -616, even a 17-digit mantissa falls under the smallest subnormal, so the
            // result is zero with the input's sign.
            if (exp < -616) return neg ? -0.0 : 0;
            return val / POW10[-308 - exp] / POW10[308];
        }
        return val / POW10[-exp];
    }
    private static boolean digit(char c) { return c >= '0' && c <= '9'; }
}
