/*
 * Full profile of one player: first and last sighting, detection and punishment tallies, the
 * suppression total, and recent suppressions and detections. Both lists are copied immutably.
 */
package italy.mlsac.net.dossier;

import java.util.List;
import java.util.OptionalLong;

public record PlayerDossier(String player, boolean known, OptionalLong firstSeen, OptionalLong lastSeen,
        DetectionTally detections, PunishmentTally punishments, int suppressionTotal,
        List<HistoryEntry> suppressions, List<HistoryEntry> latest) {
    public PlayerDossier {
        suppressions = List.copyOf(suppressions);
        latest = List.copyOf(latest);
    }
}
