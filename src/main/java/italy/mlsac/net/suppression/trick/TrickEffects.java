/*
 * Indexes the given effects by the trick type each one reports, once at construction, so callers
 * can look up the effect serving a type.
 */
package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.plan.TrickType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The available effects, keyed by the trick type they serve. */
public final class TrickEffects {

    private final Map<TrickType, TrickEffect> byType;

    public TrickEffects(final List<TrickEffect> effects) {
        final Map<TrickType, TrickEffect> map = new EnumMap<>(TrickType.class);
        // Two effects reporting the same type keep only the later one in the list.
        effects.forEach(effect -> map.put(effect.type(), effect));
        byType = Collections.unmodifiableMap(map);
    }

    public Optional<TrickEffect> effectFor(final TrickType type) {
        // A type with no registered effect yields an empty Optional rather than null.
        return Optional.ofNullable(byType.get(type));
    }
}
