package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.config.ConfigReference;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.staff.DataRestoreSettings;
import italy.mlsac.net.pipeline.restore.RestoreLimits;

import java.util.function.Supplier;

/**
 * Restore limits read per use off the live config.
 * • Stable: re-read only when the holder's snapshot changes.
 * • Atomic: one volatile reference, so a reading is never torn.
 */
public final class ConfiguredRestoreLimits implements Supplier<RestoreLimits> {
    /**
     * The live config.
     */
    private final ConfigReference config;

    /** Memoization slot.
     * @param source the snapshot last read, compared by identity.
     * @param limits the derived limits.
     */
    private record Reading(EffectiveConfig source, RestoreLimits limits) {

        /**
         * The pre-read state: its null source never matches, so the first call reads.
         */
        static final Reading UNREAD = new Reading(null, RestoreLimits.OFF);
    }


    /**
     * Last memoized read: re-derived only when the config snapshot changes.
     */
    private volatile Reading reading = Reading.UNREAD;

    /**
     * @param config the live config
     */
    public ConfiguredRestoreLimits(ConfigReference config) {
        this.config = config;
    }

    /**
     * The current limits.
     *
     * @return the configured limits
     */
    @Override
    public RestoreLimits get() {
        EffectiveConfig now = config.get();
        Reading known = reading;
        // Snapshots are compared by identity, so any different snapshot object triggers a re-read,
        // even one with equal contents. Concurrent callers may both rebuild. Each publishes a
        // whole Reading, so a reader never pairs one snapshot with another's limits.
        if (known.source() != now) {
            DataRestoreSettings settings = now.dataRestore();
            known = new Reading(now, new RestoreLimits(
                    settings.enabled(), settings.maxPlayers(), settings.maxBytes()));
            reading = known;
        }
        // Return the local copy, not the field, which another thread may have replaced meanwhile.
        return known.limits();
    }
}
