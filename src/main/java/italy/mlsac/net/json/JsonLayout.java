package italy.mlsac.net.json;

/**
 * Layout contract for the JSON writer.
 *
 * <p>The writer owns traversal and value formatting. Layouts own the
 * structural tokens: brackets, item separators, name separators and any
 * whitespace around them.
 *
 * <p><b>Layouts</b><br>
 * {@link #COMPACT} emits single-line JSON without optional whitespace.
 * {@link #PRETTY} emits the same JSON with structural line breaks and
 * two-space indentation.
 *
 * <p><b>Custom layouts</b><br>
 * Implement your own layout whenever the default formatting does not fit your
 * needs, such as using indentation other than two spaces.
 */
public interface JsonLayout {

    /**
     * Both layouts hold no state, so these shared instances can serve any number of writers. The
     * writer calls open, then separator before each item, nameSeparator after each key, and
     * finally close.
     */
    JsonLayout COMPACT = new CompactLayout();

    /**
     * The empty flag passed to open and close lets a layout print empty containers as {} or []
     * with no line break. Depth is the container's own depth, so items go one level deeper.
     */
    JsonLayout PRETTY = new PrettyLayout();

    /**
     * Appends an opening bracket and any structure following it.
     *
     * <p>The depth is the depth of the opened container.
     *
     * <p>Example with depth {@code 0}:
     * <pre>{@code
     * {
     *   ...
     * }
     * }</pre>
     *
     * <p>Compact example:
     * <pre>{@code {...}}</pre>
     *
     * @param out destination buffer
     * @param bracket opening bracket
     * @param depth depth of the opened container
     * @param empty whether the container is empty
     */
    void open(StringBuilder out, char bracket, int depth, boolean empty);

    /**
     * Appends structure before a value or member at the current container
     * depth.
     *
     * <p>The writer calls {@code separator} once for every member and array
     * element. Layouts own the item separator and every structural line break.
     *
     * <p>Example with depth {@code 0}:
     * <pre>{@code
     * {
     *   "first": 1,
     *   "second": 2
     * }
     * }</pre>
     *
     * <p>Compact example:
     * <pre>{@code {"first":1,"second":2}}</pre>
     *
     * @param out destination buffer
     * @param depth current container depth, zero for the root value
     * @param first whether this is the first item at the current depth
     */
    void separator(StringBuilder out, int depth, boolean first);

    /**
     * Appends the object key/value separator.
     *
     * <p>Pretty example:
     * <pre>{@code {"key": value}}</pre>
     *
     * <p>Compact example:
     * <pre>{@code {"key":value}}</pre>
     *
     * @param out destination buffer
     */
    void nameSeparator(StringBuilder out);

    /**
     * Appends structure before a closing bracket, then the bracket.
     *
     * <p>The depth is the depth of the closed container. Non-empty containers
     * should return to the opening line indentation:
     * <pre>{@code
     * {
     *   ...
     * }
     * }</pre>
     *
     * <p>Compact example:
     * <pre>{@code {...}}</pre>
     *
     * @param out destination buffer
     * @param bracket closing bracket
     * @param depth depth of the closed container
     * @param empty whether the container is empty
     */
    void close(StringBuilder out, char bracket, int depth, boolean empty);
}
