package italy.mlsac.net.backend.wire;

import italy.mlsac.net.json.JsonArray;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonString;
import italy.mlsac.net.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON primitives shared by the two wires. A whole value inside 2^53 is written as an integer,
 * any other finite value as a number, and a non-finite value as the string "NaN".
 */
public final class WireNumbers {

    /** Stands in for non-finite values, which JSON has no spelling for. */
    private static final JsonString MISSING = new JsonString("NaN");

    /**
     * Below 2^53, a whole double converts to long exactly. Larger magnitudes stay doubles.
     */
    private static final double WHOLE_LIMIT = 1L << 53;

    private WireNumbers() {
    }

    /**
     * Row-major, one element per cell.
     */
    public static JsonArray flat(double[][] rows) {
        // Sized from the first row only. Ragged rows still work, and no rows give an empty array.
        List<JsonValue> items = new ArrayList<>(rows.length * (rows.length == 0 ? 0 : rows[0].length));
        for (double[] row : rows) {
            for (double value : row) {
                items.add(of(value));
            }
        }
        return new JsonArray(items);
    }

    public static JsonValue of(double value) {
        if (!Double.isFinite(value)) {
            return MISSING;
        }
        // -0.0 passes this test and is written as the integer 0.
        if (value == Math.rint(value) && Math.abs(value) < WHOLE_LIMIT) {
            return JsonNumber.of((long) value);
        }
        return JsonNumber.of(value);
    }
}
