/*
 * Builds one JSON object through chained setters that each return this. Every setter adds a member
 * to a single builder, and render builds the object and writes it with the pretty layout and
 * standard escaping.
 */
package italy.mlsac.net.pipeline.json;

import italy.mlsac.net.json.JsonArray;
import italy.mlsac.net.json.JsonEscaping;
import italy.mlsac.net.json.JsonLayout;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonObjectBuilder;
import italy.mlsac.net.json.JsonString;
import italy.mlsac.net.json.JsonValue;
import italy.mlsac.net.json.JsonWriter;

import java.util.List;

/**
 * A JSON object written member by member, in call order, and rendered pretty-printed.
 */
public final class PrettyJsonDocument {

    private final JsonObjectBuilder members = JsonObject.builder();

    public PrettyJsonDocument text(String name, String value) {
        members.put(name, value);
        return this;
    }

    public PrettyJsonDocument bool(String name, boolean value) {
        members.put(name, value);
        return this;
    }

    public PrettyJsonDocument integer(String name, long value) {
        members.put(name, value);
        return this;
    }

    public PrettyJsonDocument textList(String name, List<String> values) {
        // Each string is wrapped as a JSON string, so the array holds text values in list order; a
        // null list fails at the stream call.
        members.put(name, new JsonArray(values.stream().<JsonValue>map(JsonString::new).toList()));
        return this;
    }

    public String render() {
        return new JsonWriter(JsonLayout.PRETTY, JsonEscaping.STANDARD).write(members.build());
    }
}
