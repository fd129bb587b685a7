package italy.mlsac.net.suppression.plan;

import italy.mlsac.net.suppression.effect.TimedEffect;

/**
 * An action that holds for a known span.
 */
public sealed interface TimedAction extends InGameAction
        permits DamageDealtAction, DamageTakenAction, LagAction {

    /** How long the effect holds. */
    int seconds();

    /** The effect this action starts at {@code playerTime}. */
    TimedEffect effectFrom(long playerTime);

    /** Short text describing this action. */
    String token();

    default long lastsMillis() {
        // int seconds times 1000L stays exact. An int millisecond count would overflow past about
        // 24.8 days.
        return seconds() * 1000L;
    }

    @Override
    default void offerTo(InGameActionSink sink) {
        // Routing to timed lets duration probes count this action.
        sink.timed(this);
    }
}
