package italy.mlsac.net.crystal.windows;

import java.util.ArrayList;
import java.util.List;

/**
 * One column per range and counter, named {@code <range prefix>_<counter name>}.
 *
 * <p>A negative count is rendered as an empty cell.
 */
public final class RangeCounts implements WindowFeatures {

    /**
     * Range-major, then counter order. This must match the loop order in compute().
     */
    private static final List<String> COLUMNS = build();

    private static List<String> build() {
        List<String> out = new ArrayList<>();
        for (Window.Range range : Window.Range.values())
            for (String name : Counts.NAMES) out.add(range.prefix() + "_" + name);
        return List.copyOf(out);
    }

    @Override
    public List<String> columns() {
        return COLUMNS;
    }

    @Override
    public void compute(Window window, Object[] out, int offset) {
        // Writes Range.values().length * N cells starting at offset.
        int i = offset;
        for (Window.Range range : Window.Range.values())
            for (int c = 0; c < Counts.N; c++) {
                long v = window.count(c, range);
                // A negative count becomes null and is rendered as an empty cell.
                out[i++] = v < 0 ? null : v;
            }
    }
}
