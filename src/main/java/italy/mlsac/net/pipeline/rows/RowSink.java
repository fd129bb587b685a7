/*
 * Receives tick rows, click rows, fight starts and segment breaks.
 */
package italy.mlsac.net.pipeline.rows;

public interface RowSink {
    void tickRow(TickRow row);

    void clickRow(ClickRow click);

    void fightStarted();

    void segmentBroken();
}
