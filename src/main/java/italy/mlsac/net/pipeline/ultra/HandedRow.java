/*
 * A tick row paired with the clicks attached to it when it left the delay line.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.TickRow;

import java.util.List;

record HandedRow(TickRow row, List<ClickRow> clicks) {
}
