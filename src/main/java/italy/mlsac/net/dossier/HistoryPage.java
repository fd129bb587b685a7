/*
 * One page of a player's history entries with its paging counters. The entries are held as an
 * immutable copy.
 */
package italy.mlsac.net.dossier;

import java.util.List;

public record HistoryPage(String player, int page, int pages, int total, boolean hasMore,
        List<HistoryEntry> entries) {
    public HistoryPage {
        entries = List.copyOf(entries);
    }
}
