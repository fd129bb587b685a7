package italy.mlsac.net.pipeline.engine;

import java.util.UUID;

/**
 * On-demand export of a player's buffered telemetry, for the false-positive restore.
 */
public interface HistoryExport {

    /**
     * Exports the player's buffered history.
     *
     * @param player the player whose buffered history to export
     * @return {@code true} when a file was written; {@code false} when nothing was written
     */
    boolean restoreHistory(UUID player);
}
