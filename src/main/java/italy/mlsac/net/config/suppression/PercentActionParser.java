/*
 * Builds a damage-dealt or damage-taken action from strict percent and seconds reads. One parser
 * class serves both verbs, parameterised by its type key, its upper percent bound and a record
 * constructor reference.
 */
package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;

import java.util.Optional;

/**
 * Shared parser for the two percent+seconds verbs. {@code percent} is
 * required in [5, max] and {@code seconds} in [1, 3600]. Both verbs are
 * allowed in buffer rules.
 */
final class PercentActionParser implements SuppressionVerbReader {

    private final String type;
    private final int maxPercent;
    private final Factory factory;

    PercentActionParser(String type, int maxPercent, Factory factory) {
        this.type = type;
        this.maxPercent = maxPercent;
        this.factory = factory;
    }

    static PercentActionParser damageDealt() {
        return new PercentActionParser(DamageDealtAction.TYPE, 100, DamageDealtAction::new);
    }

    /**
     * Damage taken allows up to 300, which is +300% under DamageTakenAction's convention where 100
     * means +100%. Damage dealt, above, stops at 100.
     */
    static PercentActionParser damageTaken() {
        return new PercentActionParser(DamageTakenAction.TYPE, 300, DamageTakenAction::new);
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public boolean allowedInBufferRules() {
        return true;
    }

    @Override
    public Optional<SuppressionAction> parse(SettingsLayer action, int stage) {
        Optional<Integer> percent = action.strictInt("percent", 5, maxPercent);
        Optional<Integer> seconds = action.strictInt("seconds", 1, 3600);
        // A missing or out-of-range value in either field drops the whole action under one
        // finding. For damage_dealt, a percent of 4 or seconds of 0 both lead here.
        if (percent.isEmpty() || seconds.isEmpty()) {
            action.drop("", "needs percent 5.." + maxPercent + " and seconds 1..3600");
            return Optional.empty();
        }
        return Optional.of(factory.create(stage, percent.get(), seconds.get()));
    }

    /**
     * The signature matches the canonical constructors of DamageDealtAction and DamageTakenAction,
     * whose components are stage, percent and seconds in that order.
     */
    @FunctionalInterface
    interface Factory {
        SuppressionAction create(int stage, int percent, int seconds);
    }
}
