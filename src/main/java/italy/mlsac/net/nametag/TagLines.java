package italy.mlsac.net.nametag;

import java.util.List;

/**
 * The lines a tag draws, top line first; never empty.
 *
 * @param topFirst the lines to draw
 * @see NametagSettings
 */
public record TagLines(List<String> topFirst) {

    /** Joins stacked lines, resetting formatting at the start of each new line. */
    static final String LINE_BREAK = "\n&r";

    /** Defensive copy. */
    public TagLines {
        // An empty list is rejected before copying; List.copyOf also rejects null lines.
        if (topFirst.isEmpty()) {
            throw new IllegalArgumentException("a tag needs at least one line");
        }

        topFirst = List.copyOf(topFirst);
    }

    /**
     * A single line.
     *
     * @param line that text
     * @return the lines wrapping it
     */
    public static TagLines single(final String line) {
        return new TagLines(List.of(line));
    }

    /**
     * The number of lines.
     *
     * @return the count, at least one
     */
    public int count() {
        return topFirst.size();
    }

    /**
     * The line at the given level, counted from the bottom.
     *
     * @param level the level
     * @return the line
     */
    public String fromBottom(final int level) {
        // Level 0 is the last line. With 3 lines, level 2 is the top line at index 0.
        return topFirst.get(topFirst.size() - 1 - level);
    }

    /**
     * The lines joined into one text.
     *
     * @return the newline-separated composition
     */
    public String stacked() {
        // For example, ["a", "b"] becomes "a\n&rb", with nothing added before the first line.
        return String.join(LINE_BREAK, topFirst);
    }
}
