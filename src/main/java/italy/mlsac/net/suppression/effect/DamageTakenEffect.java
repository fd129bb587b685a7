/*
 * A percent that holds over a start-to-end window and is shelved with EffectBook's taken-damage
 * effects.
 */
package italy.mlsac.net.suppression.effect;

public record DamageTakenEffect(int percent, long start, long end) implements TimedEffect {

    @Override
    public void shelveInto(EffectBook book) {
        book.shelveTaken(this);
    }
}
