package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.backend.BackendGateway;
import italy.mlsac.net.config.ConfigReference;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.detection.choice.ModelRoute;
import italy.mlsac.net.detection.choice.PlayerModelRoutes;
import italy.mlsac.net.pipeline.environment.BackendAvailability;
import italy.mlsac.net.pipeline.environment.DetectionSwitches;

import java.util.UUID;

/**
 * Detection switches read off the live config, so a reload
 * changes detection, ultra mode, or the wall check rate.
 * • Stable: re-read only when the holder's snapshot changes.
 * • Atomic: one volatile reference, so a reading is never torn.
 */
public final class ConfiguredSwitches implements DetectionSwitches, BackendAvailability {
    private final ConfigReference config;
    private final BackendGateway backend;

    /** Per-player model routes; {@link PlayerModelRoutes#SERVER_DEFAULT}
     * unless given otherwise.
     */
    private final PlayerModelRoutes routes;

    /** Memoization slot.
     * @param source the snapshot last read, compared by identity.
     * @param detection the detection switch.
     * @param ultra the ultra switch.
     * @param wallChecks the wall checks per second.
     */
    private record SwitchReading(
            EffectiveConfig source,
            boolean detection,
            boolean ultra,
            int wallChecks) {

        /**
         * The pre-read state: its null source never matches, so the first call reads.
         */
        static final SwitchReading UNREAD = new SwitchReading(null, false, false, 10);
    }

    /** Last memoized read: re-derived only when the config snapshot changes.
     */
    private volatile SwitchReading reading = SwitchReading.UNREAD;

    /**
     * @param config the live config
     * @param backend the backend gateway
     */
    public ConfiguredSwitches(ConfigReference config, BackendGateway backend) {
        // Without an explicit route table, every player follows the server default route.
        this(config, backend, PlayerModelRoutes.SERVER_DEFAULT);
    }

    /**
     * @param config the live config
     * @param backend the backend gateway
     * @param routes the per-player model routes
     */
    public ConfiguredSwitches(ConfigReference config, BackendGateway backend,
                              PlayerModelRoutes routes) {
        this.config = config;
        this.backend = backend;
        this.routes = routes;
    }

    @Override
    public boolean detectionEnabled() {
        return current().detection();
    }

    /**
     * Ultra runs when the global switch is on, or any player is
     * routed {@link ModelRoute#ULTRA}.
     */
    @Override
    public boolean ultraEnabled() {
        // A global true short-circuits the route scan. With ultra off globally, one player routed
        // ULTRA is enough to make this true.
        return current().ultra() || routes.anyPlayerOn(ModelRoute.ULTRA);
    }

    /**
     * Whether ultra runs for this player, per their route and the global switch.
     */
    @Override
    public boolean ultraEnabledFor(UUID player) {
        // The global ultra flag is read from the current snapshot on each call, so a reload
        // changes the answer without rebuilding this object.
        return routes.routeOf(player).runsUltra(current().ultra());
    }

    /**
     * Whether legacy runs for this player, per their route and the global switch.
     */
    @Override
    public boolean legacyEnabledFor(UUID player) {
        return routes.routeOf(player).runsLegacy(current().ultra());
    }

    @Override
    public int wallChecksPerSecond() {
        return current().wallChecks();
    }

    /**
     * Whether the backend client exists.
     */
    @Override
    public boolean clientPresent() {
        return backend.exists();
    }

    /**
     * @return whether the backend is usable
     */
    @Override
    public boolean usable() {
        return backend.usable();
    }

    /**
     * @return the current switches.
     */
    private SwitchReading current() {
        EffectiveConfig now = config.get();
        SwitchReading known = reading;
        // Snapshots are compared by identity, so any new snapshot object forces a re-read.
        // Detection, ultra and wall rate are taken together from one snapshot into one record, so
        // a reader never mixes values from two config versions. A race between two callers only
        // repeats the work.
        if (known.source() != now) {
            known = new SwitchReading(now, now.detection().enabled(),
                    now.detection().ultraMode(), now.core().wallChecksPerSecond());
            reading = known;
        }
        // Return the local, not the field: another thread may have swapped the field since the
        // check.
        return known;
    }
}
