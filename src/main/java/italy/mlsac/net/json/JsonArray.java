package italy.mlsac.net.json;

import java.util.ArrayList;
import java.util.List;

/** A JSON array; elements stay in order. */
public record JsonArray(List<JsonValue> elements) implements JsonValue {
    public JsonArray {
        // JSON null is JsonNull.INSTANCE, so a Java null element is refused here.
        elements = List.copyOf(elements);
    }

    /** A mutable list of plain values. */
    @Override
    public Object toPlain() {
        List<Object> plain = new ArrayList<>(this.elements.size());
        this.elements.forEach(element -> plain.add(element.toPlain()));
        return plain;
    }
}
