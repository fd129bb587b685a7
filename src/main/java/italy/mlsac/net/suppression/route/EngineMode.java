/*
 * Forwards every ResponseMode event unchanged to the SuppressionEngine, so while ResponseSwitch
 * holds this mode the engine alone reacts to flags, buffer answers and lowered buffers.
 */
package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.SuppressionEngine;
import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.FlagEvent;

import java.util.UUID;

/** The planned {@code suppression:} pipeline owns every response. */
public final class EngineMode implements ResponseMode {

    private final SuppressionEngine engine;

    public EngineMode(SuppressionEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onFlag(FlagEvent flag) {
        engine.onFlag(flag);
    }

    @Override
    public void onAnswer(BufferAnswer answer) {
        engine.onAnswer(answer);
    }

    @Override
    public void onBufferLowered(UUID suspectId, double buffer) {
        engine.onBufferLowered(suspectId, buffer);
    }

    @Override
    public void leave() {
        // ResponseSwitch.apply calls this only when switching to the inherited mode, so the
        // engine's release runs before the legacy responses take over.
        engine.release();
    }
}
