/*
 * A lag level applied to a set of lag kinds over a start-to-end window.
 */
package italy.mlsac.net.suppression.effect;

import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagLevel;

import java.util.Set;

public record LagEffect(LagLevel level, Set<LagKind> kinds, long start, long end) implements TimedEffect {

    public LagEffect {
        // Stores an unmodifiable copy, so later changes to the caller's set do not reach the
        // effect.
        kinds = Set.copyOf(kinds);
    }

    @Override
    public void shelveInto(EffectBook book) {
        book.shelveLag(this);
    }
}
