/*
 * Singleton JSON null whose plain Java form is a Java null.
 */
package italy.mlsac.net.json;

public enum JsonNull implements JsonValue {
    INSTANCE;

    @Override
    public Object toPlain() {
        return null;
    }
}
