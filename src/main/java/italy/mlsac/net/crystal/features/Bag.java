/*
 * Collects up to a fixed number of finite samples and summarizes them. median and modeShare sort
 * the filled prefix in place, so insertion order is not kept; mean, sd, min and max do not depend
 * on order, so calls can come in any sequence between clear and the next add.
 */
package italy.mlsac.net.crystal.features;

import java.util.Arrays;

/** Fixed-capacity sample bag used for mean, median and dispersion features; non-finite samples are skipped. */
final class Bag {
    private final double[] v;
    private int n;

    Bag(int capacity) {
        this.v = new double[capacity];
    }

    void clear() {
        n = 0;
    }

    void add(double x) {
        // Samples beyond capacity are dropped without notice, so every statistic covers only the
        // first capacity finite values added since the last clear.
        if (Double.isFinite(x) && n < v.length) v[n++] = x;
    }

    int size() {
        return n;
    }

    double mean() {
        if (n == 0) return Double.NaN;
        double s = 0;
        for (int i = 0; i < n; i++) s += v[i];
        return s / n;
    }

    double sd() {
        if (n < 2) return Double.NaN;
        double m = mean();
        double s = 0;
        for (int i = 0; i < n; i++) {
            double d = v[i] - m;
            s += d * d;
        }
        // Sample deviation with an n - 1 divisor: samples 1 and 3 give mean 2, squared deviations
        // summing to 2, result sqrt(2).
        return Math.sqrt(s / (n - 1));
    }

    double median() {
        if (n == 0) return Double.NaN;
        Arrays.sort(v, 0, n);
        // An odd count takes the middle element; an even count averages the two middle ones, e.g.
        // sorted 1, 2, 4, 9 gives (2 + 4) / 2 = 3.
        return (n & 1) == 1 ? v[n / 2] : (v[n / 2 - 1] + v[n / 2]) / 2.0;
    }

    /** Share of samples taken by the most frequent exact value. */
    double modeShare() {
        if (n == 0) return Double.NaN;
        Arrays.sort(v, 0, n);
        int best = 1;
        int run = 1;
        for (int i = 1; i < n; i++) {
            // Sorting makes equal values adjacent, so the longest run is the mode count: 1, 1, 2,
            // 2, 2 ends with best 3 and share 3 / 5 = 0.6.
            run = v[i] == v[i - 1] ? run + 1 : 1;
            if (run > best) best = run;
        }
        return best / (double) n;
    }

    double max() {
        if (n == 0) return Double.NaN;
        double m = v[0];
        for (int i = 1; i < n; i++) if (v[i] > m) m = v[i];
        return m;
    }

    double min() {
        if (n == 0) return Double.NaN;
        double m = v[0];
        for (int i = 1; i < n; i++) if (v[i] < m) m = v[i];
        return m;
    }
}
