package italy.mlsac.net.crystal.tables;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Schema of one CSV table: its name and its ordered columns.
 *
 * @param name    file stem ({@code name.csv.gz}); lowercase letters, digits and underscores
 * @param columns ordered, distinct column names
 */
public record Table(String name, List<String> columns) {

    /**
     * One leading lowercase letter plus up to 47 more, so a name is 1 to 48 characters long.
     */
    private static final Pattern NAME = Pattern.compile("[a-z][a-z0-9_]{0,47}");

    public Table(String name, List<String> columns) {
        if (name == null || !NAME.matcher(name).matches())
            throw new IllegalArgumentException("bad table name " + name);
        if (columns == null || columns.isEmpty())
            throw new IllegalArgumentException("table " + name + " has no columns");
        // The list is copied before it is checked, so the stored list is the validated one and
        // later edits to the caller's list cannot reach it.
        columns = List.copyOf(columns);
        Set<String> seen = new HashSet<>();
        for (String column : columns) {
            // Commas and newlines are refused because header() joins names with bare commas and no
            // quoting.
            if (column == null || column.isEmpty() || column.contains(",") || column.contains("\n") || !seen.add(column))
                throw new IllegalArgumentException("bad or duplicate column " + column + " in " + name);
        }
        this.name = name;
        this.columns = columns;
    }

    /** The comma-joined header line. */
    public String header() {
        return String.join(",", columns);
    }

    /** The file name this table is written to. */
    public String fileName() {
        return name + ".csv.gz";
    }
}
