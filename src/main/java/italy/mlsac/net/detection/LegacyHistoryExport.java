package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * Exports a player's buffered history for the false-positive review, behind
 * {@code /mlsac falsepositive restore}.
 */
@FunctionalInterface
public interface LegacyHistoryExport {

    /**
     * Exports any history buffered for a player.
     *
     * @param player the player whose buffered history should be exported
     * @return the outcome of the export
     */
    RestoreResult export(UUID player);

    /**
     * A stand-in that only ever reports that nothing was stored.
     */
    LegacyHistoryExport NONE = player -> RestoreResult.NOTHING_STORED;
}
