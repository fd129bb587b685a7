/*
 * Turns finished checks into bus events, keeping only verdicts that a model answered and whose
 * model maps to a ModelChoice. A verdict of any other origin, or from a model that ModelRoute
 * doesn't recognise, publishes nothing.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.api.ModelChoice;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.detection.choice.LegacyCheckObserved;
import italy.mlsac.net.detection.choice.ModelRoute;
import italy.mlsac.net.detection.choice.UltraFlagObserved;
import italy.mlsac.net.scoring.CheckObserver;
import italy.mlsac.net.scoring.CheckOutcome;
import italy.mlsac.net.scoring.ScreenedVerdict;
import italy.mlsac.net.scoring.VerdictOrigin;

import java.util.Optional;

/**
 * Bridges model-answered checks onto the event bus: an Ultra check is published only when it
 * flagged, a check by any other model is always published.
 */
public final class ModelCheckRelay implements CheckObserver {

    private final EventBus bus;

    public ModelCheckRelay(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void checked(CheckOutcome outcome) {
        ScreenedVerdict verdict = outcome.verdict();
        // Only model answers are relayed; other verdict origins return here before any route
        // lookup.
        if (verdict.origin() != VerdictOrigin.MODEL_ANSWER) {
            return;
        }
        Optional<ModelChoice> choice = ModelRoute.answeringChoice(verdict.model());
        if (choice.isEmpty()) {
            return;
        }
        // Ultra checks publish only the player and nick, and only when flagged; every other choice
        // publishes each check with its probability, buffer and flag state.
        if (choice.get() == ModelChoice.ULTRA) {
            if (outcome.flagged()) {
                bus.publish(new UltraFlagObserved(outcome.player(), outcome.playerNick()));
            }
            return;
        }
        bus.publish(new LegacyCheckObserved(
                outcome.player(), outcome.playerNick(), choice.get(), verdict.probability(),
                outcome.buffer(), outcome.flagged()));
    }
}
