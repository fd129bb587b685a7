package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

/**
 * Parser of {@code lag}. {@code level}, a known-effect {@code effects}
 * list and {@code seconds} are required: an unknown effect drops the whole
 * action rather than being silently skipped. When {@code effects} is
 * omitted altogether, the defaults are {@code delay} + {@code miss}.
 */
final class LagActionParser implements SuppressionVerbReader {

    private static final List<LagEffect> DEFAULT_EFFECTS = List.of(LagEffect.DELAY, LagEffect.MISS);

    @Override
    public String type() {
        return LagAction.TYPE;
    }

    @Override
    public boolean allowedInBufferRules() {
        return true;
    }

    @Override
    public Optional<SuppressionAction> parse(SettingsLayer action, int stage) {
        // All three fields are evaluated before the single check. Any failure drops the action
        // with one combined finding.
        Optional<LagLevel> level = action.text("level", 16).flatMap(LagLevel::fromId);
        Optional<Integer> seconds = action.strictInt("seconds", 1, 3600);
        Optional<List<LagEffect>> effects = effectList(action);
        if (level.isEmpty() || seconds.isEmpty() || effects.isEmpty()) {
            action.drop("", "needs level light|medium|heavy, known effects and seconds 1..3600");
            return Optional.empty();
        }
        return Optional.of(new LagAction(stage, level.get(), effects.get(), seconds.get()));
    }

    /**
     * The defaulted-or-explicit effect set: omitted → {@link #DEFAULT_EFFECTS};
     * present → a non-empty, all-known, duplicate-free list or nothing (a
     * single bad entry drops the action). Note: a present empty list is an
     * error, not a synonym for the defaults.
     */
    private static Optional<List<LagEffect>> effectList(SettingsLayer action) {
        // Only an absent key gives the defaults. A present empty or non-list value returns empty
        // and drops the action.
        if (!action.has("effects")) return Optional.of(DEFAULT_EFFECTS);
        Optional<List<?>> list = action.list("effects");
        if (list.isEmpty() || list.get().isEmpty()) return Optional.empty();
        // EnumSet merges duplicates and orders by declaration, so [miss, delay, miss] becomes
        // [DELAY, MISS].
        EnumSet<LagEffect> chosen = EnumSet.noneOf(LagEffect.class);
        for (Object raw : list.get()) {
            // Non-string entries, such as numbers, count as unknown effects.
            Optional<LagEffect> effect = raw instanceof String s ? LagEffect.fromId(s) : Optional.empty();
            if (effect.isEmpty()) return Optional.empty();
            chosen.add(effect.get());
        }
        return Optional.of(List.copyOf(chosen));
    }
}
