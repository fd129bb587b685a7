package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuspectBody;

/**
 * Pushes the suspect opposite to the direction it faces and upward, then
 * reports the launch to the observer.
 */
public final class LaunchTrick implements TrickEffect {

    private final LaunchObserver observer;

    public LaunchTrick(final LaunchObserver observer) {
        this.observer = observer;
    }

    @Override
    public TrickType type() {
        return TrickType.LAUNCH;
    }

    @Override
    public boolean perform(final SuspectBody body, final TrickTuning tuning) {
        if (body.dead() || body.creativeOrSpectator()) {
            return false;
        }
        // Gliding or mounted bodies are not launched.
        if (body.gliding() || body.mounted()) {
            return false;
        }
        // The negated push throws the body backwards, away from where it looks, while upwardPush
        // sets the vertical part.
        final var velocity = body.lookDirection().normalized()
                .scaled(-tuning.sidewaysPush())
                .withY(tuning.upwardPush());
        body.pushVelocity(velocity);
        // Every refusal returns before this, so the observer hears only launches that pushed the
        // body.
        observer.launched(body.id());
        return true;
    }
}
