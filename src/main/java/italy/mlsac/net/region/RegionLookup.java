package italy.mlsac.net.region;

import java.util.Optional;

/**
 * Resolves a block coordinate to the id of the highest-priority WorldGuard region containing it.
 */
public interface RegionLookup {

    /** Whether region lookups are available on this server. */
    boolean available();

    /**
     * The lower-cased id of the highest-priority region containing the position, or empty when
     * none does, the position's world is unloaded, or the lookup is unavailable.
     */
    Optional<String> topRegion(BlockPosition position);

    /**
     * Used when no region lookup exists: it is never available and never names a region, so only
     * world-based entries can match.
     */
    RegionLookup NONE = new RegionLookup() {
        @Override
        public boolean available() {
            return false;
        }

        @Override
        public Optional<String> topRegion(BlockPosition position) {
            return Optional.empty();
        }
    };
}
