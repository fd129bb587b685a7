package italy.mlsac.net.json;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** A JSON object; members keep the order they were put or read in. */
public record JsonObject(Map<String, JsonValue> members) implements JsonValue {
    public JsonObject {
        // The builder hands over its live map, so the record keeps its own copy.
        members = Collections.unmodifiableMap(new LinkedHashMap<>(members));
    }

    public static JsonObjectBuilder builder() {
        return new JsonObjectBuilder();
    }

    public Optional<JsonValue> get(String name) {
        return Optional.ofNullable(this.members.get(name));
    }

    public boolean has(String name) {
        return this.members.containsKey(name);
    }

    /** The member's text; empty when absent or not a JSON string. */
    public Optional<String> string(String name) {
        return get(name).filter(JsonString.class::isInstance).map(v -> ((JsonString) v).value());
    }

    public Optional<JsonNumber> number(String name) {
        return get(name).filter(JsonNumber.class::isInstance).map(JsonNumber.class::cast);
    }

    public Optional<Boolean> bool(String name) {
        return get(name).filter(JsonBoolean.class::isInstance).map(v -> ((JsonBoolean) v).value());
    }

    public Optional<JsonObject> object(String name) {
        return get(name).filter(JsonObject.class::isInstance).map(JsonObject.class::cast);
    }

    public Optional<JsonArray> array(String name) {
        return get(name).filter(JsonArray.class::isInstance).map(JsonArray.class::cast);
    }

    /** A mutable LinkedHashMap of plain values, in member order. */
    @Override
    public Object toPlain() {
        Map<String, Object> plain = new LinkedHashMap<>();
        this.members.forEach((name, value) -> plain.put(name, value.toPlain()));
        return plain;
    }
}
