package italy.mlsac.net.json;

/**
 * Sealed, so JsonWriter's instanceof chain covers every kind and its final branch handles
 * JsonNull.
 */
public sealed interface JsonValue
        permits JsonObject, JsonArray, JsonString, JsonNumber, JsonBoolean, JsonNull {

    /**
     * Converts this JSON value to a plain Java representation.
     *
     * <p>Strings become {@link String} and null becomes {@code null}.
     *
     * @return plain Java representation of this value
     */
    Object toPlain();
}
