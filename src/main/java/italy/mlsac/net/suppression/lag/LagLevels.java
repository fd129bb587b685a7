package italy.mlsac.net.suppression.lag;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * The levels a player has, one per lag kind: a kind left out has no entry, and a force of
 * that kind never runs for the player.
 *
 * <p>An immutable value, shared freely across threads.
 *
 * @see LagTable
 */
public final class LagLevels {

    /**
     * A shared empty instance: of() returns it for any empty map, so none() and an empty of() are
     * the same object.
     */
    private static final LagLevels NONE = new LagLevels(new EnumMap<>(LagKind.class));

    /**
     * This player's level per lag kind, only the kinds that are active,
     * EnumMap-backed and immutable, so a read needs no lock.
     */
    private final Map<LagKind, LagLevel> levelPerKind;

    private LagLevels(EnumMap<LagKind, LagLevel> levelPerKind) {
        // The wrapper blocks writes, and of() passes a fresh EnumMap copy, so later changes to the
        // caller's map do not reach this value.
        this.levelPerKind = Collections.unmodifiableMap(levelPerKind);
    }

    /**
     * @return the levels naming no lag kind
     */
    public static LagLevels none() {
        return NONE;
    }

    /**
     * @param levels the level per kind; an empty map yields {@link #none()}
     * @return the levels holding exactly these kinds
     */
    public static LagLevels of(Map<LagKind, LagLevel> levels) {
        // The empty check also avoids new EnumMap<>(Map), which throws on an empty argument that
        // is not itself an EnumMap.
        return levels.isEmpty() ? NONE : new LagLevels(new EnumMap<>(levels));
    }

    /**
     * @return this player's level on {@code kind}, or empty when there is no {@code kind}
     * entry and the force holds off
     */
    public Optional<LagLevel> levelOf(LagKind kind) {
        return Optional.ofNullable(levelPerKind.get(kind));
    }

    /**
     * @return whether a force of {@code kind} is enabled
     */
    public boolean active(LagKind kind) {
        return levelPerKind.containsKey(kind);
    }

    /**
     * @return whether no lag kind is enabled, a player the engine holds fully clean
     */
    public boolean isEmpty() {
        return levelPerKind.isEmpty();
    }

    /**
     * @return whether a force loop runs against this player each tick; the {@code MISS} kind is not one, it acts on the
     * arriving swing instead
     */
    public boolean needsTickWork() {
        // DELAY and MISS do not count here, so a player with only those kinds gets no per-tick
        // loop.
        return active(LagKind.SETBACK) || active(LagKind.GROUND) || active(LagKind.ROTATE);
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the map contents alone, so two instances with the same kinds and
        // levels are equal.
        return other instanceof LagLevels levels && levels.levelPerKind.equals(levelPerKind);
    }

    @Override
    public int hashCode() {
        return levelPerKind.hashCode();
    }

    @Override
    public String toString() {
        return levelPerKind.toString();
    }
}
