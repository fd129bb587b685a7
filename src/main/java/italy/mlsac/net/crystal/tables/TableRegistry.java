package italy.mlsac.net.crystal.tables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The set of registered tables, kept in registration order.
 */
public final class TableRegistry {

    /**
     * LinkedHashMap keeps registration order, which tables() returns.
     */
    private final Map<String, Table> tables = new LinkedHashMap<>();

    /** Claims a table for {@code name} with the given columns; returns its schema. Re-registering the
     * same name with identical columns returns the existing schema, anything else throws. */
    public synchronized Table register(String name, List<String> columns) {
        // The schema is built first, so name and columns are validated even when the name is
        // already registered.
        Table table = new Table(name, columns);
        Table existing = tables.get(name);
        if (existing != null) {
            // Record equality compares the name and the column list in order, so the same columns
            // in another order conflict.
            if (!existing.equals(table))
                throw new IllegalStateException("table " + name + " is already registered with other columns");
            return existing;
        }
        tables.put(name, table);
        return table;
    }

    /** The schema of a registered table; an unknown name throws. */
    public synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) throw new IllegalArgumentException("unknown table " + name);
        return table;
    }

    public synchronized List<Table> tables() {
        // This is a snapshot: tables registered later do not appear in a list already returned.
        return List.copyOf(new ArrayList<>(tables.values()));
    }
}
