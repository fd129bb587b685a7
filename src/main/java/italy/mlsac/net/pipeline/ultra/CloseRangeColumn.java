/*
 * Names the close-range table's columns; at() gives the column index, which equals the ordinal,
 * and COUNT sizes the table.
 */
package italy.mlsac.net.pipeline.ultra;

enum CloseRangeColumn {
    STEP_CHANGE,
    CURVATURE,
    STEP_SIZE,
    TURN,
    LAG,
    TURN_TIMES_LAG,
    TURN_SQUARED,
    LAG_SQUARED,
    PULL,
    PULL_TIMES_LAG,
    PULL_SQUARED,
    SETTLED_CHANGE,
    SETTLED_SIZE;

    static final int COUNT = CloseRangeColumn.values().length;

    int at() {
        return ordinal();
    }
}
