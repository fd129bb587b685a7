package italy.mlsac.net.pipeline.tables;

import java.util.List;

/**
 * The comma-separated form of finished delivery rows. One line per row,
 * fields joined with commas and no quoting; this class only joins and
 * frames.
 */
public final class CsvText {

    private CsvText() {
    }

    /**
     * Header plus one comma-separated line per row, each terminated by
     * {@code lineSeparator}.
     */
    public static String render(String header, List<List<String>> rows, String lineSeparator) {
        // Initial capacity assumes about 256 chars per row.
        StringBuilder text = new StringBuilder(header.length() + rows.size() * 256);
        // The header line is written even when rows is empty.
        text.append(header).append(lineSeparator);
        for (List<String> row : rows) {
            // A row with no fields still gives a line holding only the separator.
            text.append(String.join(",", row)).append(lineSeparator);
        }
        return text.toString();
    }
}
