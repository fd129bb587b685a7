package italy.mlsac.net.json;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonObjectBuilder {
    /**
     * Insertion order is kept, so members are written in the order first put; putting an existing
     * name replaces its value but keeps its position.
     */
    private final Map<String, JsonValue> members = new LinkedHashMap<>();

    JsonObjectBuilder() {
    }

    public JsonObjectBuilder put(String name, JsonValue value) {
        this.members.put(name, value);
        return this;
    }

    public JsonObjectBuilder put(String name, String value) {
        return put(name, new JsonString(value));
    }

    public JsonObjectBuilder put(String name, long value) {
        return put(name, JsonNumber.of(value));
    }

    public JsonObjectBuilder put(String name, double value) {
        return put(name, JsonNumber.of(value));
    }

    public JsonObjectBuilder put(String name, boolean value) {
        return put(name, JsonBoolean.of(value));
    }

    /** Copies every member of {@code other} into this builder, replacing any member with the same name. */
    public JsonObjectBuilder putAll(JsonObject other) {
        // New names are appended in the order of other's members.
        this.members.putAll(other.members());
        return this;
    }

    /**
     * Builds a JSON object.
     *
     * @return JSON object containing the builder's members
     */
    public JsonObject build() {
        return new JsonObject(this.members);
    }
}
