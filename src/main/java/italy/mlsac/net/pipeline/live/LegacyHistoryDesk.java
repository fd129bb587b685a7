/*
 * Adapts the pipeline's boolean history export to the three-way RestoreResult used by the restore
 * command.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.detection.LegacyHistoryExport;
import italy.mlsac.net.detection.RestoreResult;
import italy.mlsac.net.pipeline.engine.HistoryExport;

import java.io.UncheckedIOException;
import java.util.UUID;

/**
 * Bridges the Pipeline live flow's player history export to legacy false-positive restore.
 */
public final class LegacyHistoryDesk implements LegacyHistoryExport {

    private final HistoryExport pipeline;

    public LegacyHistoryDesk(HistoryExport pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public RestoreResult export(UUID player) {
        try {
            // True maps to SAVED and false to NOTHING_STORED; only UncheckedIOException becomes
            // FAILED, so any other runtime exception from the pipeline propagates to the caller.
            return pipeline.restoreHistory(player) ? RestoreResult.SAVED : RestoreResult.NOTHING_STORED;
        } catch (UncheckedIOException exception) {
            return RestoreResult.FAILED;
        }
    }
}
