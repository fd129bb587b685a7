package italy.mlsac.net.json;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

/**
 * Writes a {@link JsonValue} tree to JSON text.
 *
 * <p><b>Writing UTF-8</b><br>
 * Non-ASCII text other than the line and paragraph separators remains plain
 * UTF-8 JSON text.
 */
public final class JsonWriter {

    /**
     * Initial buffer size; smaller hints are raised to this value.
     */
    private static final int DEFAULT_CAPACITY = 256;

    private final JsonLayout layout;
    private final JsonEscaping escaping;

    /**
     * Creates a writer with the supplied formatting rules.
     *
     * @param layout layout used to position braces, members and array elements
     * @param escaping string escaping policy
     */
    public JsonWriter(final JsonLayout layout, final JsonEscaping escaping) {
        this.layout = Objects.requireNonNull(layout, "layout");
        this.escaping = Objects.requireNonNull(escaping, "escaping");
    }

    /**
     * Creates a compact writer with standard JSON string escaping.
     *
     * @return compact JSON writer
     */
    public static JsonWriter compact() {
        return new JsonWriter(JsonLayout.COMPACT, JsonEscaping.STANDARD);
    }

    /**
     * Writes a JSON value with the writer's default size hint.
     *
     * @param value value to write
     * @return JSON representation of {@code value}
     */
    public String write(final JsonValue value) {
        return write(value, DEFAULT_CAPACITY);
    }

    /**
     * Writes a JSON value as UTF-8 bytes.
     *
     * @param value value to write
     * @return JSON representation of {@code value} as UTF-8 bytes
     */
    public byte[] writeUtf8(final JsonValue value) {
        return writeUtf8(value, DEFAULT_CAPACITY);
    }

    /**
     * Writes a JSON value with an approximate UTF-16 output length hint.
     *
     * <p>The hint is only an initial buffer capacity; it is never lower than
     * the default capacity.
     *
     * @param value value to write
     * @param accumulatedCapacity approximate UTF-16 length of the serialized JSON
     * @return JSON representation of {@code value}
     */
    private String write(final JsonValue value, final int accumulatedCapacity) {
        // A hint of 64 gives capacity 256 and 4096 gives 4096; a negative hint also gives 256.
        // Capacity only saves regrowth and never changes the output.
        final StringBuilder out = new StringBuilder(Math.max(DEFAULT_CAPACITY, accumulatedCapacity));
        append(out, value, 0);
        return out.toString();
    }

    /**
     * Writes a JSON value as UTF-8 bytes with an approximate output size hint.
     *
     * @param value value to write
     * @param accumulatedCapacity approximate UTF-16 length of the serialized JSON
     * @return JSON representation of {@code value} as UTF-8 bytes
     */
    public byte[] writeUtf8(final JsonValue value, final int accumulatedCapacity) {
        // The whole document is built as a String first, then encoded to UTF-8 in one pass.
        return write(value, accumulatedCapacity).getBytes(StandardCharsets.UTF_8);
    }

    private void append(StringBuilder out, JsonValue value, int depth) {
        if (value instanceof JsonObject object) {
            appendObject(out, object, depth);
        } else if (value instanceof JsonArray array) {
            appendArray(out, array, depth);
        } else if (value instanceof JsonString string) {
            this.escaping.appendQuoted(out, string.value());
        } else if (value instanceof JsonNumber number) {
            // The literal is appended as is, without quoting or escaping.
            out.append(number.literal());
        } else if (value instanceof JsonBoolean bool) {
            out.append(bool.value() ? "true" : "false");
        } else {
            // Covers JsonNull and also a Java null value, since null fails every instanceof test.
            out.append("null");
        }
    }

    private void appendObject(StringBuilder out, JsonObject object, int depth) {
        // Computed before open so that open and close receive the same answer.
        boolean empty = object.members().isEmpty();
        this.layout.open(out, '{', depth, empty);
        boolean first = true;
        for (Map.Entry<String, JsonValue> member : object.members().entrySet()) {
            // Called before every member with the container's depth; first is true only for the
            // first member.
            this.layout.separator(out, depth, first);
            first = false;
            // Keys use the same escaping policy as string values.
            this.escaping.appendQuoted(out, member.getKey());
            this.layout.nameSeparator(out);
            // Children are one level deeper, so nested containers indent further.
            append(out, member.getValue(), depth + 1);
        }
        this.layout.close(out, '}', depth, empty);
    }

    private void appendArray(StringBuilder out, JsonArray array, int depth) {
        boolean empty = array.elements().isEmpty();
        this.layout.open(out, '[', depth, empty);
        boolean first = true;
        for (JsonValue element : array.elements()) {
            this.layout.separator(out, depth, first);
            first = false;
            append(out, element, depth + 1);
        }
        this.layout.close(out, ']', depth, empty);
    }
}
