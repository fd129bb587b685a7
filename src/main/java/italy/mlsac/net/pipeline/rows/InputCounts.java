package italy.mlsac.net.pipeline.rows;

/**
 * Input event counts over one row.
 *
 * @param attacks attack events
 * @param hitsOnPlayers attacks that struck another player
 * @param swings swing events
 * @param airSwings swings that struck nothing
 * @param slotChanges slot-swap events
 * @param rowsAfterLastSwing rows since the last arm swing, saturated at 255
 */
public record InputCounts(
        int attacks,
        int hitsOnPlayers,
        int swings,
        int airSwings,
        int slotChanges,
        int rowsAfterLastSwing
) {
}
