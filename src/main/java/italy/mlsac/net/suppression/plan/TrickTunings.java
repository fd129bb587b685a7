package italy.mlsac.net.suppression.plan;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Every trick's tuning, with the fallback already applied.
 *
 * <p>Asking for a trick always gets an answer: a trick the legacy file never described gets
 * its type's defaults.
 */
public final class TrickTunings {

    private final Map<TrickType, TrickTuning> byType;

    private TrickTunings(Map<TrickType, TrickTuning> byType) {
        // The private constructor only ever gets a fresh EnumMap from fromLegacyEntries, so no
        // outside reference can edit it.
        this.byType = Collections.unmodifiableMap(byType);
    }

    /**
     * Parsed legacy entries. Later duplicates of a type are ignored: the first occurrence wins.
     */
    public static TrickTunings fromLegacyEntries(List<LegacyTrickEntry> entries) {
        Map<TrickType, TrickTuning> byType = new EnumMap<>(TrickType.class);
        for (LegacyTrickEntry entry : entries) {
            // putIfAbsent keeps the first entry of a type, so later duplicates are dropped.
            byType.putIfAbsent(entry.type(), TrickTuning.from(entry));
        }
        return new TrickTunings(byType);
    }

    /** Every trick at its stock push. */
    public static TrickTunings defaults() {
        // An empty map means every lookup falls back to defaultsFor.
        return fromLegacyEntries(List.of());
    }

    public TrickTuning tuningOf(TrickType type) {
        TrickTuning tuning = byType.get(type);
        // The fallback is built on each call and never stored in the map.
        return tuning != null ? tuning : TrickTuning.defaultsFor(type);
    }
}
