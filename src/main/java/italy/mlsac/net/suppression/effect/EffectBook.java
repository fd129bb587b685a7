/*
 * Keeps timed effects in three capped shelves, one per effect kind, and turns them into immutable
 * snapshots. Adding uses double dispatch: add hands the book to the effect, and the effect's
 * shelveInto calls back the matching package-private shelve method. Each effect type thus lands in
 * its own shelf without a type check. Pruning and the emptiness check cover all three shelves
 * together.
 */
package italy.mlsac.net.suppression.effect;

public final class EffectBook {

    private final EffectShelf<DamageDealtEffect> dealt = new EffectShelf<>();
    private final EffectShelf<DamageTakenEffect> taken = new EffectShelf<>();
    private final EffectShelf<LagEffect> lag = new EffectShelf<>();

    public void add(TimedEffect effect) {
        effect.shelveInto(this);
    }

    void shelveDealt(DamageDealtEffect effect) {
        dealt.add(effect);
    }

    void shelveTaken(DamageTakenEffect effect) {
        taken.add(effect);
    }

    void shelveLag(LagEffect effect) {
        lag.add(effect);
    }

    public void pruneEndedBy(long playerTime) {
        dealt.pruneEndedBy(playerTime);
        taken.pruneEndedBy(playerTime);
        lag.pruneEndedBy(playerTime);
    }

    public boolean isEmpty() {
        return dealt.isEmpty() && taken.isEmpty() && lag.isEmpty();
    }

    public EffectSnapshot snapshot(long timeShift) {
        // When every shelf is empty, the shared empty snapshot is returned, and its time shift is
        // 0 rather than the one passed in.
        if (isEmpty()) {
            return EffectSnapshot.empty();
        }
        return new EffectSnapshot(dealt.copy(), taken.copy(), lag.copy(), timeShift);
    }
}
