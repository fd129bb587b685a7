/*
 * Holds a non-null JSON string value whose plain Java form is the string itself.
 */
package italy.mlsac.net.json;

import java.util.Objects;

public record JsonString(String value) implements JsonValue {
    public JsonString {
        Objects.requireNonNull(value, "value");
    }

    @Override
    public Object toPlain() {
        return this.value;
    }
}
