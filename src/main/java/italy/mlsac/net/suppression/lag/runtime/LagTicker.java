package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.lag.LagLevel;
import italy.mlsac.net.suppression.lag.LagLevelSource;
import italy.mlsac.net.suppression.lag.LagLevels;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Runs the tick layer for one suspect: reads its lag levels, brings the
 * runtime up, and advances every effect whose kind is active; the others are
 * told they are inactive.
 */
public final class LagTicker {

    private final LagLevelSource levels;
    private final LagRuntimes<?> runtimes;
    private final CombatLedger combat;
    private final List<TickLagEffect> effects;

    public LagTicker(LagLevelSource levels, LagRuntimes<?> runtimes,
                     CombatLedger combat, List<TickLagEffect> effects) {
        this.levels = levels;
        this.runtimes = runtimes;
        this.combat = combat;
        // The copy fixes the effects and their order for the ticker's life. Effects run in this
        // order every tick.
        this.effects = List.copyOf(effects);
    }

    /** Cheap gate to check before building a frame for the suspect. */
    public boolean needsTickWork(UUID suspectId) {
        return levels.lagLevels(suspectId).needsTickWork();
    }

    public void tick(UUID suspectId, TickFrame frame, LagActuator actuator) {
        LagLevels lagLevels = levels.lagLevels(suspectId);
        if (!lagLevels.needsTickWork()) {
            // no tick lag active: let every effect release its state
            runtimes.existing(suspectId).ifPresent(runtime ->
                    effects.forEach(effect -> effect.onInactive(runtime)));
            return;
        }
        LagRuntime<?> runtime = runtimes.runtimeOf(suspectId);
        // Settling before the effects run lets a pending launch's window start this tick, where
        // groundBlocked will see it.
        runtime.pauses().settle(frame.tick());
        // Computed once per tick so every effect sees the same status.
        CombatStatus status = combat.engagedInFight(suspectId, frame.now())
                ? CombatStatus.IN_COMBAT : CombatStatus.CALM;
        for (TickLagEffect effect : effects) {
            Optional<LagLevel> level = lagLevels.levelOf(effect.kind());
            if (level.isPresent()) {
                effect.advanceTick(
                        new TickScene(frame, level.get(), runtime, status, actuator));
            } else {
                // Each effect gets exactly one call per tick, either advanceTick or onInactive.
                effect.onInactive(runtime);
            }
        }
    }
}
