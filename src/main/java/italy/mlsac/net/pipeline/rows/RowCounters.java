/*
 * Tallies per-row input events; RowProducer snapshots them when a row takes input, then resets
 * them.
 */
package italy.mlsac.net.pipeline.rows;

final class RowCounters {
    private int attacks;
    private int hitsOnPlayers;
    private int swings;
    private int slotChanges;
    private int tickEnds;

    void attack(boolean onPlayer) {
        attacks++;
        if (onPlayer) {
            hitsOnPlayers++;
        }
    }

    void swing() {
        swings++;
    }

    void slotChange() {
        slotChanges++;
    }

    void noMoveTick() {
        tickEnds++;
    }

    int airSwings() {
        // Swings not matched by an attack count as air swings, clamped at zero: 5 swings and 3
        // attacks give 2, while 2 swings and 3 attacks give 0.
        return Math.max(0, swings - attacks);
    }

    int tickEnds() {
        return tickEnds;
    }

    InputCounts snapshot(int rowsAfterLastSwing) {
        return new InputCounts(attacks, hitsOnPlayers, swings, airSwings(),
                slotChanges, rowsAfterLastSwing);
    }

    void reset() {
        attacks = 0;
        hitsOnPlayers = 0;
        swings = 0;
        slotChanges = 0;
        tickEnds = 0;
    }
}
