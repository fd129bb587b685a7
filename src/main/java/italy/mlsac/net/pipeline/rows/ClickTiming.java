package italy.mlsac.net.pipeline.rows;

/**
 * When a click resolved.
 *
 * @param row ordinal of the row that resolved the click, -1 when resolved without a row
 * @param segmentOrdinal segment ordinal at resolution
 * @param gameTick game tick at resolution
 * @param nanosIntoRecording click time relative to recording start
 * @param resolveMillis wait between the click and the row that resolved it, -1 when resolved without a row
 * @param rotationSource rotation source of the resolving row, 0 without a row
 */
public record ClickTiming(
        long row,
        long segmentOrdinal,
        long gameTick,
        long nanosIntoRecording,
        double resolveMillis,
        int rotationSource
) {
}
