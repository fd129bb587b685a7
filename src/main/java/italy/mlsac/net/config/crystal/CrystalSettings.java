package italy.mlsac.net.config.crystal;

import italy.mlsac.net.config.penalty.PenaltyLadder;
import italy.mlsac.net.config.penalty.PenaltySettings;
import italy.mlsac.net.config.suppression.SuppressionSettings;
import italy.mlsac.net.config.violation.ViolationSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The resolved crystal settings.
 *
 * @param enabled         The master switch.
 * @param onlyAlert       Whether findings only alert.
 * @param kinds           The rule for each kind in {@link #KINDS}; a missing kind gets its default.
 * @param stepPercent     The buffer step fraction, in (0, 1].
 * @param violation       The violation settings.
 * @param suppression     The suppression settings, or empty when none apply.
 * @param penalties       The penalty settings.
 * @param worlds          The world gate.
 */
public record CrystalSettings(
        boolean enabled,
        boolean onlyAlert,
        Map<String, KindRule> kinds,
        double stepPercent,
        ViolationSettings violation,
        Optional<SuppressionSettings> suppression,
        PenaltySettings penalties,
        WorldFilter worlds) {

    /** The known kinds. */
    public static final List<String> KINDS =
            List.of("crystal", "anchor", "totem", "surround", "web");

    /** The default buffer step fraction. */
    public static final double DEFAULT_STEP_PERCENT = 0.33;

    /** Fills every missing kind with its default and makes the map immutable. */
    public CrystalSettings {
        // Built in KINDS order; keys outside KINDS are discarded and a null rule counts as
        // missing.
        Map<String, KindRule> copy = new LinkedHashMap<>();
        for (String code : KINDS) {
            KindRule rule = kinds.get(code);
            copy.put(code, rule == null ? defaultKinds().get(code) : rule);
        }
        // Map.copyOf does not keep insertion order, so iterate KINDS where order matters.
        kinds = Map.copyOf(copy);
    }

    /**
     * The rule for one kind.
     *
     * @param enabled  whether the kind is scored
     * @param alert    the kind's alert share, clamped to [0, 1]
     * @param weight   the kind's weight, clamped to [0, 2]
     */
    public record KindRule(boolean enabled, double alert, double weight) {
        /** Clamps alert to its unit range and weight to [0, 2]. */
        public KindRule {
            // For example, alert 1.3 becomes 1.0 and weight -0.5 becomes 0.0.
            alert = Math.max(0.0, Math.min(1.0, alert));
            weight = Math.max(0.0, Math.min(2.0, weight));
        }
    }

    /**
     * The disabled baseline: the check is off, the kinds take their defaults, the penalty ladder is empty
     * and no suppression applies.
     *
     * @return the disabled baseline
     */
    public static CrystalSettings off() {
        // Only decay and vlDecay come from ViolationSettings.pluginDefaults(); the other three
        // violation numbers are fixed here.
        return new CrystalSettings(
                false,
                false,
                defaultKinds(),
                DEFAULT_STEP_PERCENT,
                new ViolationSettings(20.0, 10.0, 45.0, ViolationSettings.pluginDefaults().decay(),
                        ViolationSettings.pluginDefaults().vlDecay()),
                Optional.empty(),
                new PenaltySettings(true, "classic_ban",
                        new PenaltyLadder(new TreeMap<>()), false),
                WorldFilter.ALL);
    }

    /**
     * The default rules: every kind but totem is enabled with alert 0.9; totem is disabled with alert
     * 0.95; every weight is 1.0.
     *
     * @return the default per-kind rules, in {@link #KINDS} order
     */
    public static Map<String, KindRule> defaultKinds() {
        // Returns a new mutable map on each call, so a caller may change it without affecting
        // other results.
        Map<String, KindRule> kinds = new LinkedHashMap<>();
        kinds.put("crystal", new KindRule(true, 0.9, 1.0));
        kinds.put("anchor", new KindRule(true, 0.9, 1.0));
        kinds.put("totem", new KindRule(false, 0.95, 1.0));
        kinds.put("surround", new KindRule(true, 0.9, 1.0));
        kinds.put("web", new KindRule(true, 0.9, 1.0));
        return kinds;
    }

    /**
     * The rule for one kind code, or empty when the code is null or not a known kind.
     *
     * @param code the kind code
     * @return the rule, or empty for an unknown kind
     */
    public Optional<KindRule> kind(String code) {
        // The null check is needed because the map from Map.copyOf throws on get(null).
        return Optional.ofNullable(code == null ? null : kinds.get(code));
    }

    /**
     * @param code the kind code
     * @return whether the check is on and this kind is enabled; false for an unknown kind
     */
    public boolean scores(String code) {
        // The master switch wins: with enabled false, every kind scores false.
        return enabled && kind(code).map(KindRule::enabled).orElse(false);
    }

    /**
     * @return whether the check is on and at least one kind is enabled
     */
    public boolean anyKindOn() {
        // With the default rules this is true whenever enabled is true, since four of the five
        // kinds are on.
        return enabled && kinds.values().stream().anyMatch(KindRule::enabled);
    }
}
