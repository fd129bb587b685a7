/*
 * A sealed timed effect over a start-to-end window.
 */
package italy.mlsac.net.suppression.effect;

public sealed interface TimedEffect permits DamageDealtEffect, DamageTakenEffect, LagEffect {

    long start();

    long end();

    void shelveInto(EffectBook book);

    /**
     * The window is half-open: with start 100 and end 200 the effect is active at 100 but not at
     * 200.
     */
    default boolean activeAt(long playerTime) {
        return start() <= playerTime && playerTime < end();
    }
}
