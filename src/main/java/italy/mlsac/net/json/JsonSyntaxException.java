package italy.mlsac.net.json;

/**
 * Thrown when JSON input is malformed.
 *
 * <p>The message includes the input offset where the parser rejected the JSON.
 */
public final class JsonSyntaxException extends Exception {
    /**
     * Fixed id for the serialized form, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a JSON syntax exception.
     *
     * @param message parser message
     * @param position offset where parsing failed
     */
    public JsonSyntaxException(final String message, final int position) {
        // For example "Unexpected token" at position 12 becomes "Unexpected token at offset 12".
        super(message + " at offset " + position);
    }
}
