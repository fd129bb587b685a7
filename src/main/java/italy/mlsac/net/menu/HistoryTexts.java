package italy.mlsac.net.menu;

/** The texts of the three kinds of history row, and the name shown for an empty page. */
public record HistoryTexts(
    EntryText punish, EntryText suppression, EntryText detection, String emptyName) {}
