package italy.mlsac.net.suppression.damage;

/**
 * The slice of one damage event the suppression acts on, kept as an interface
 * so the logic does not depend on the event class.
 */
public interface DamageEventModel {

    /**
     * @return the damage the event would deal given its components as they stand
     */
    double finalDamage();

    /**
     * Scales every damage component of the event by the multiplier.
     *
     * @param multiplier the damage multiplier to apply
     * @return whether the event carried components to scale
     */
    boolean scaleComponents(double multiplier);

    /**
     * The base damage of the event.
     *
     * @return the base damage
     */
    double baseDamage();

    /**
     * Rewrites the base damage, the fallback scaler's only handle.
     *
     * @param damage the new base damage
     */
    void baseDamage(double damage);

    /**
     * Cancels the event, the virtual miss.
     */
    void cancel();
}
