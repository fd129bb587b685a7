package italy.mlsac.net.config.suppression;

import java.util.List;

/**
 * Shipped default buffer rules, at 25/50/75%, each enabled with no rest
 * time and a damage dealt / damage taken pair that grows heavier with the
 * percent.
 */
public final class DefaultBufferRules {

    private DefaultBufferRules() {
    }

    /**
     * 25%: dealt 25% / 30 s, taken 10% / 30 s; 50%: dealt 35% / 35 s,
     * taken 15% / 30 s; 75%: dealt 65% / 90 s, taken 75% / 90 s.
     */
    public static java.util.List<BufferRule> rules() {
        // The percents are distinct and ascending, matching what the reader enforces on configured
        // rules.
        return java.util.List.of(
                rule(25, /*dealtPct*/25, /*dealtSec*/30, /*takenPct*/10, /*takenSec*/30),
                rule(50, /*dealtPct*/35, /*dealtSec*/35, /*takenPct*/15, /*takenSec*/30),
                rule(75, /*dealtPct*/65, /*dealtSec*/90, /*takenPct*/75, /*takenSec*/90));
    }

    /**
     * Every default rule is enabled, has zero cooldown and fires both actions at stage 0. With
     * capacity 200, the 75 rule triggers at 150.
     */
    private static BufferRule rule(int percent, int dealtPct, int dealtSec, int takenPct, int takenSec) {
        return new BufferRule(percent, true, 0, List.of(
                new DamageDealtAction(0, dealtPct, dealtSec),
                new DamageTakenAction(0, takenPct, takenSec)));
    }
}
