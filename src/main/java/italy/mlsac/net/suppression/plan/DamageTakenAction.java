/*
 * Timed action that raises damage taken by percent: it starts a DamageTakenEffect and names itself
 * in the summary.
 */
package italy.mlsac.net.suppression.plan;

import italy.mlsac.net.suppression.effect.DamageTakenEffect;
import italy.mlsac.net.suppression.effect.TimedEffect;

/** Add {@code percent} taken damage for {@code seconds}. */
public record DamageTakenAction(int stage, int percent, int seconds) implements TimedAction {

    @Override
    public TimedEffect effectFrom(long playerTime) {
        return new DamageTakenEffect(percent, playerTime, playerTime + lastsMillis());
    }

    @Override
    public String token() {
        // Percent 10 over 30 seconds gives "+10% taken 30s".
        return "+" + percent + "% taken " + seconds + "s";
    }
}
