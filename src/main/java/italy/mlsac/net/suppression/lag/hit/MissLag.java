package italy.mlsac.net.suppression.lag.hit;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagLevel;
import italy.mlsac.net.suppression.lag.LagLevelSource;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.runtime.LagRuntime;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;

import java.util.Optional;
import java.util.UUID;

/**
 * The miss lag's hit read: asks the runtime registry for the attacker's miss gate and judges the main
 * hit against the level's numbers.
 */
public final class MissLag {

    private final LagLevelSource levels;
    private final LagRuntimes<?> runtimes;
    private final LagTable table;
    private final EngineRandom random;

    public MissLag(LagLevelSource levels, LagRuntimes<?> runtimes, LagTable table, EngineRandom random) {
        this.levels = levels;
        this.runtimes = runtimes;
        this.table = table;
        this.random = random;
    }

    /**
     * Judges one melee contact from {@code attackerId} on {@code tick}.
     */
    public HitVerdict judge(UUID attackerId, MeleeKind kind, long tick) {
        // A sweep only reads an existing runtime and never asks runtimeOf for one. With no runtime
        // it counts.
        if (kind == MeleeKind.SWEEP) {
            return runtimes.existing(attackerId)
                    .map(existing -> existing.missGate().judgeSweep(tick))
                    .orElse(HitVerdict.COUNTS);
        }

        // The level is read fresh for each main hit, so a change in the attacker's levels applies
        // from the next swing.
        Optional<LagLevel> level = levels.lagLevels(attackerId).levelOf(LagKind.MISS);
        if (level.isEmpty()) {
            // Record the counted hit so a sweep on the same tick counts as well.
            runtimes.existing(attackerId).ifPresent(existing -> existing.missGate().mainHitCounted(tick));
            return HitVerdict.COUNTS;
        }

        // The gate belongs to the attacker, so the streak follows the attacker across all targets.
        LagRuntime<?> runtime = runtimes.runtimeOf(attackerId);
        return runtime.missGate().judgeMainHit(table.miss(level.get()), tick, random);
    }
}
