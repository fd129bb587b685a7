package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.TickRow;

import java.util.List;

/** One tick of a flagged stretch: the timeline row plus the clicks that rode the packet. */
public record StretchEntry(TickRow row, List<ClickRow> clicks, MemorySnapshot memory,
                           AssistReadout assist, StrikeReadout strike, double bodyBearing) {

    /** Derives the body bearing from the row. */
    public StretchEntry(TickRow row, List<ClickRow> clicks, MemorySnapshot memory,
                        AssistReadout assist, StrikeReadout strike) {
        // UltraFeatures.desired derives the bearing here; the canonical constructor accepts any
        // value.
        this(row, clicks, memory, assist, strike, UltraFeatures.desired(row));
    }
}
