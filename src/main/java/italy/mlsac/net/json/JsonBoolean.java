package italy.mlsac.net.json;

public record JsonBoolean(boolean value) implements JsonValue {
    private static final JsonBoolean TRUE = new JsonBoolean(true);
    private static final JsonBoolean FALSE = new JsonBoolean(false);

    public static JsonBoolean of(boolean value) {
        return value ? TRUE : FALSE;
    }

    @Override
    public Object toPlain() {
        return this.value;
    }
}
