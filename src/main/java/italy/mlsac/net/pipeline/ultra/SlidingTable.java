package italy.mlsac.net.pipeline.ultra;

/**
 * A row-aligned table of per-column NaN-gated windowed averages, so every column covers the
 * same rows (one write per column per row).
 */
final class SlidingTable {

    /**
     * Capacity counts rows, not present cells. A column can hold fewer cells because NaN cells
     * take no slot.
     */
    private final int capacity;
    private final PresentCells[] columns;
    private long nextRow;
    private int stored;

    SlidingTable(int length, int columns) {
        this.capacity = length;
        this.columns = new PresentCells[columns];
        for (int column = 0; column < columns; column++) {
            // One present cell per row at most, so each ring needs only capacity slots.
            this.columns[column] = new PresentCells(length);
        }
    }

    /** A one-column write commits a new row. */
    void append(double value) {
        long row = admitRow();
        // Only column 0 is written; other columns record nothing for this row.
        columns[0].offer(row, value);
    }

    /** A two-column write commits a new row. */
    void append(double first, double second) {
        long row = admitRow();
        columns[0].offer(row, first);
        columns[1].offer(row, second);
    }

    /** Every cell of one row; NaN cells are skipped by their columns. */
    void append(double[] values) {
        long row = admitRow();
        for (int column = 0; column < columns.length; column++) {
            // values needs at least one entry per column.
            columns[column].offer(row, values[column]);
        }
    }

    /** Empties the window in every column. */
    void empty() {
        // nextRow keeps counting. With stored back at 0, evictions wait until capacity new rows
        // arrive.
        stored = 0;
        for (PresentCells column : columns) {
            column.clear();
        }
    }

    /** A column's mean, or NaN while it holds fewer than quorum present cells. */
    double average(int column, int quorum) {
        return columns[column].average(quorum);
    }

    private long admitRow() {
        // Once full, the row capacity steps back leaves. With capacity 60, appending row 60
        // displaces row 0.
        long appended = nextRow++;
        if (stored == capacity) {
            long displaced = appended - capacity;
            for (PresentCells column : columns) {
                // Releasing before offering keeps a free slot for the new row.
                column.release(displaced);
            }
        } else {
            stored++;
        }
        return appended;
    }

    /** One column's present cells. */
    private static final class PresentCells {
        private final long[] rows;
        private final double[] values;
        private int head;
        private int size;
        private double sum;
        private int releasedSinceScan;

        PresentCells(int length) {
            rows = new long[length];
            values = new double[length];
        }

        void offer(long row, double value) {
            if (Double.isNaN(value)) {
                return;
            }
            int slot = (head + size) % rows.length;
            rows[slot] = row;
            values[slot] = value;
            size++;
            sum += value;
        }

        void release(long row) {
            // Rows arrive in increasing order, so the head is the oldest present cell. A displaced
            // NaN row matches nothing here.
            if (size > 0 && rows[head] == row) {
                sum -= values[head];
                head = (head + 1) % rows.length;
                size--;
                releasedSinceScan++;
            }
        }

        void clear() {
            head = 0;
            size = 0;
            sum = 0;
            releasedSinceScan = 0;
        }

        double average(int quorum) {
            if (size < quorum) {
                return Double.NaN;
            }
            // The running total is rebuilt from the stored cells after a full lap of releases
            // or once it stops being finite.
            if (releasedSinceScan >= rows.length || !Double.isFinite(sum)) {
                // Subtracting released values lets rounding drift build up; a rescan resets it.
                sum = scan();
                releasedSinceScan = 0;
            }
            // With quorum 0 and no cells this is 0 / 0, which gives NaN.
            return sum / size;
        }

        private double scan() {
            double total = 0;
            // Sums from head up to the array end, then the wrapped part. With length 5, head 3 and
            // size 4, the slots are 3, 4, 0, 1.
            int first = Math.min(values.length, head + size);
            for (int slot = head; slot < first; slot++) {
                total += values[slot];
            }
            int wrapped = size - (first - head);
            for (int slot = 0; slot < wrapped; slot++) {
                total += values[slot];
            }
            return total;
        }
    }
}
