/*
 * Supplies the suppression engine's monotonic time, wall time and randomness from shared clock and
 * random sources. Each interface method passes its own fixed key with every call, so one instance
 * serves all three engine interfaces.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.clock.RandomSource;
import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.time.MonotonicClock;
import italy.mlsac.net.suppression.time.WallClock;

public final class EngineClocks implements MonotonicClock, WallClock, EngineRandom {

    /**
     * Each of these keys goes with a single kind of read; changing one changes the name under
     * which the shared source is asked for that value.
     */
    private static final String ENGINE_TIME = "suppression.clock";
    private static final String COOLDOWN_TIME = "suppression.cooldown";
    private static final String ENGINE_CHANCE = "suppression.random";

    private final Clock clock;
    private final RandomSource random;

    public EngineClocks(Clock clock, RandomSource random) {
        this.clock = clock;
        this.random = random;
    }

    @Override
    public long clockMillis() {
        return clock.monotonicMillis(ENGINE_TIME);
    }

    @Override
    public long epochMillis() {
        // Wall time, unlike clockMillis, comes from the wall clock and is read under the cooldown
        // key rather than the engine key.
        return clock.wallMillis(COOLDOWN_TIME);
    }

    @Override
    public double nextUnit() {
        return random.nextDouble(ENGINE_CHANCE);
    }
}
