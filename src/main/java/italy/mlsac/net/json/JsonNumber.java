package italy.mlsac.net.json;

import java.util.Objects;

/**
 * A JSON number kept as its literal text, so a parsed number is written back exactly as it was
 * read (ids longer than a double's precision survive).
 */
public final class JsonNumber implements JsonValue {
    private final String literal;

    JsonNumber(String literal) {
        this.literal = literal;
    }

    public static JsonNumber of(long value) {
        return new JsonNumber(Long.toString(value));
    }

    /** JSON has no spelling for NaN or infinities, so they are refused. */
    public static JsonNumber of(double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("not a finite number: " + value);
        }
        return new JsonNumber(Double.toString(value));
    }

    public String literal() {
        return this.literal;
    }

    public double doubleValue() {
        return Double.parseDouble(this.literal);
    }

    /** A Long for a whole literal that fits, otherwise a Double. */
    @Override
    public Object toPlain() {
        if (this.literal.indexOf('.') < 0 && this.literal.indexOf('e') < 0 && this.literal.indexOf('E') < 0) {
            try {
                return Long.parseLong(this.literal);
            } catch (NumberFormatException tooLarge) {
                // falls through to a double
            }
        }
        return doubleValue();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonNumber number && this.literal.equals(number.literal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.literal);
    }

    @Override
    public String toString() {
        return this.literal;
    }
}
