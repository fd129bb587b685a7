/*
 * Punishment counts, with the most recent punishment if there is one.
 */
package italy.mlsac.net.dossier;

import java.util.Optional;

public record PunishmentTally(int total, int kicks, int bans, Optional<HistoryEntry> last) {
}
