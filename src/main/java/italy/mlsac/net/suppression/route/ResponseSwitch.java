package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.SuppressionEngine;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.suspect.BufferReadout;
import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.FlagEvent;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Routes flags, answers and buffer drops to the one mode a load selected.
 *
 * <p>When no pipeline loaded the inherited plugin's responses are active; a
 * loaded {@code suppression:} plan hands them to the engine. The mode being left
 * releases its state before the other takes over.</p>
 */
public final class ResponseSwitch {

    private final SuppressionEngine engine;
    private final ResponseMode planned;
    private final ResponseMode inherited;
    private final AtomicReference<ResponseMode> active;

    public ResponseSwitch(SuppressionEngine engine, LegacyPenaltyLadder ladder,
            LegacyAlertResponses responses) {
        this.engine = engine;
        this.planned = new EngineMode(engine);
        this.inherited = new LegacyMode(ladder, responses);
        // Starts in the legacy mode, so events arriving before the first apply reach the inherited
        // responses.
        this.active = new AtomicReference<>(inherited);
    }

    /**
     * Settle the mode for a freshly (re)built response layer.
     *
     * @param suppression the planned pipeline, when one loaded
     * @param buffers the suspects with their recorded buffers
     */
    public synchronized void apply(Optional<SuppressionPlan> suppression, BufferReadout buffers) {
        // An empty plan selects the legacy mode. Reapplying the mode already active skips leave,
        // so its state survives a reload.
        ResponseMode chosen = suppression.isEmpty() ? inherited : planned;
        ResponseMode leaving = active.get();
        if (leaving != chosen) {
            leaving.leave();
        }
        // The plan is applied before the engine is published as active. It is also reapplied when
        // the engine was already active.
        suppression.ifPresent(plan -> engine.applyPlan(plan, buffers));
        active.set(chosen);
    }

    /** True when the planned pipeline owns the responses. */
    public boolean engineActive() {
        return active.get() == planned;
    }

    public void onFlag(FlagEvent flag) {
        deliver(mode -> mode.onFlag(flag));
    }

    public void onAnswer(BufferAnswer answer) {
        deliver(mode -> mode.onAnswer(answer));
    }

    public void onBufferLowered(UUID suspectId, double buffer) {
        deliver(mode -> mode.onBufferLowered(suspectId, buffer));
    }

    /**
     * Synchronized with apply: each event goes to the mode set once any switch in progress has
     * completed.
     */
    private synchronized void deliver(Consumer<ResponseMode> event) {
        event.accept(active.get());
    }
}
