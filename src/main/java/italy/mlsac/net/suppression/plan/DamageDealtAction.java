/*
 * Timed action that cuts dealt damage by percent: it starts a DamageDealtEffect and names itself
 * in the summary.
 */
package italy.mlsac.net.suppression.plan;

import italy.mlsac.net.suppression.effect.DamageDealtEffect;
import italy.mlsac.net.suppression.effect.TimedEffect;

/** Cut dealt damage by {@code percent} for {@code seconds}. */
public record DamageDealtAction(int stage, int percent, int seconds) implements TimedAction {

    @Override
    public TimedEffect effectFrom(long playerTime) {
        return new DamageDealtEffect(percent, playerTime, playerTime + lastsMillis());
    }

    @Override
    public String token() {
        // Percent 25 over 30 seconds gives "-25% dmg 30s".
        return "-" + percent + "% dmg " + seconds + "s";
    }
}
