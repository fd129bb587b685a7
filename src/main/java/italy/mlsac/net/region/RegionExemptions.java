package italy.mlsac.net.region;

import italy.mlsac.net.config.detection.RegionEntry;
import italy.mlsac.net.config.detection.RegionSettings;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Answers, per evaluation, whether a player stands in a region where their checks stand down.
 * Each resolved position is cached briefly per player.
 */
public final class RegionExemptions {
    /** How long a computed position's answer stays current for one player. */
    static final long CACHE_MILLIS = 500L;

    private final Supplier<RegionSettings> settings;
    private final RegionLookup lookup;
    private final PluginLog log;
    /**
     * Entries stay until forget or clear removes them, so quitting players need an explicit
     * forget.
     */
    private final Map<UUID, Cached> cache = new ConcurrentHashMap<>();
    /**
     * The missing-lookup warning is logged at most once for this instance.
     */
    private final AtomicBoolean missingWarned = new AtomicBoolean();

    public RegionExemptions(Supplier<RegionSettings> settings, RegionLookup lookup, PluginLog log) {
        this.settings = settings;
        this.lookup = lookup;
        this.log = log;
    }

    /**
     * Whether the player is currently exempt, at their position on the given clock. Cached per
     * player for {@link #CACHE_MILLIS}, keyed to the exact position so teleports resolve at once.
     */
    public boolean evaluate(UUID player, BlockPosition position, long clockMillis) {
        Cached cached = cache.get(player);
        // A hit needs the same exact position and an age under 500 ms: cached at 1000, a clock of
        // 1499 reuses it and 1500 recomputes.
        if (cached != null && cached.position().equals(position)
                && clockMillis - cached.at() < CACHE_MILLIS) {
            return cached.exempt();
        }
        // Settings are read once, so the general and crystal answers come from the same
        // configuration snapshot.
        RegionSettings current = settings.get();
        boolean exempt = decide(current, position);
        // The crystal-only answer is cached in the same snapshot.
        boolean crystalExempt = current.crystalEntries().isEmpty() ? false : decideCrystal(current, position);
        // This replaces the player's previous snapshot; if two evaluations race, the last write is
        // kept.
        cache.put(player, new Cached(position, clockMillis, exempt, crystalExempt));
        return exempt;
    }

    /**
     * The latest known answer for a player without computing a new one. False for players never
     * evaluated.
     */
    public boolean lastKnown(UUID player) {
        Cached cached = cache.get(player);
        // No age or position check is made here, so the answer can be older than the cache window.
        return cached != null && cached.exempt();
    }

    /**
     * The latest known answer for the crystal-only region set, by the same no-compute read as
     * {@link #lastKnown}. False for players never evaluated.
     */
    public boolean lastKnownCrystal(UUID player) {
        Cached cached = cache.get(player);
        return cached != null && cached.crystalExempt();
    }

    /** Drops the cached answer for one player. */
    public void forget(UUID player) {
        cache.remove(player);
    }

    /** Drops every cached answer. */
    public void clear() {
        cache.clear();
    }

    /** Pure evaluation loop: any active entry that exempts the player's world or top region. */
    boolean decide(RegionSettings current, BlockPosition position) {
        if (!current.enabled() || current.entries().isEmpty()) {
            return false;
        }
        // Only the general set warns about a missing lookup; the crystal set falls back silently.
        boolean lookupNeeded = current.needsRegionLookup();
        if (lookupNeeded && !lookup.available()
                && missingWarned.compareAndSet(false, true)) {
            log.warn(LogTopic.CONFIG, "WorldGuard not available, region checking disabled");
        }
        // Without a lookup the top region is empty, so only entries that match on world alone can
        // exempt.
        Optional<String> top = lookupNeeded && lookup.available()
                ? lookup.topRegion(position) : Optional.empty();
        // The first entry that exempts decides the answer, so entry order does not change the
        // result.
        for (RegionEntry entry : current.entries()) {
            if (entry.exempts(position.worldLabel(), top)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pure crystal-only evaluation: the crystal entries against the player's world and current
     * region.
     */
    boolean decideCrystal(RegionSettings current, BlockPosition position) {
        if (!current.enabled() || current.crystalEntries().isEmpty()) {
            return false;
        }
        boolean lookupNeeded = current.crystalNeedsRegionLookup();
        Optional<String> top = lookupNeeded && lookup.available()
                ? lookup.topRegion(position) : Optional.empty();
        for (RegionEntry entry : current.crystalEntries()) {
            if (entry.exempts(position.worldLabel(), top)) {
                return true;
            }
        }
        return false;
    }

    private record Cached(BlockPosition position, long at, boolean exempt, boolean crystalExempt) {
    }
}
