package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.IssueSeverity;
import italy.mlsac.net.config.SettingsLayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Reader of the {@code suppression:} section.
 *
 * <p>Degradation per sub-key: a step with an invalid or duplicate
 * {@code flag}, a buffer rule with an invalid or duplicate {@code percent},
 * an action with an unknown {@code type} is dropped singly as a finding,
 * the rest survives. The caps of 20 steps, 10 rules and 8 actions per
 * entry are enforced even against longer lists.
 *
 * <p>A sub-key absent from the local section (e.g. {@code repeat-last}
 * without {@code steps}) follows the lower layer; a local list of steps or
 * rules replaces the lower one whole.
 */
public final class SuppressionReader {

    private static final String ROOT = "suppression";

    private static final int STEP_CAP = 20;
    private static final int RULE_CAP = 10;
    private static final int ACTION_CAP = 8;

    private final ActionParsers parsers;

    public SuppressionReader() {
        this.parsers = new ActionParsers();
    }

    public Optional<SuppressionSettings> read(Optional<SuppressionSettings> lower, SettingsLayer layer) {
        // An absent section returns the lower layer as is, even when it is empty.
        if (!layer.has(ROOT)) return lower;
        Optional<SettingsLayer> section =
                layer.reportingAs(IssueSeverity.WARNING).section(ROOT);
        if (section.isEmpty()) return lower;
        SettingsLayer s = section.get();

        // Without a lower layer, the base is no steps, repeat-last and buffer off, plus the
        // default buffer rules.
        SuppressionSettings base = lower.orElseGet(SuppressionSettings::emptyWithDefaultRules);
        boolean repeatLast = s.bool("repeat-last").orElse(base.repeatLast());
        boolean bufferEnabled = s.bool("buffer-enabled").orElse(base.bufferEnabled());
        List<SuppressionStep> steps = readSteps(s).orElse(base.steps()); // a local list wins whole
        List<BufferRule> rules = ruleList(s).orElse(base.bufferRules());
        return Optional.of(new SuppressionSettings(repeatLast, steps, bufferEnabled, rules));
    }

    /**
     * Empty when the section has no {@code steps} list, so the lower layer
     * applies; otherwise the valid steps, sorted by flag.
     */
    private Optional<List<SuppressionStep>> readSteps(SettingsLayer section) {
        // A present list replaces the lower steps even if every entry in it is dropped. Only a
        // missing list defers to the lower layer.
        Optional<List<?>> list = section.list("steps");
        if (list.isEmpty()) return Optional.empty();
        List<SuppressionStep> steps = new ArrayList<>();
        Set<Integer> flags = new HashSet<>();
        // The cap counts accepted steps, not entries read. Invalid entries do not use up the 20
        // slots, and reading stops once 20 are kept.
        for (int i = 0; i < list.get().size() && steps.size() < STEP_CAP; i++) {
            Object raw = list.get().get(i);
            String label = "steps[" + i + "]";
            if (!(raw instanceof Map<?, ?> map)) {
                section.drop(label, "not an object");
                continue;
            }
            SettingsLayer step = section.element(map, label);
            Optional<Integer> flag = step.strictInt("flag", 1, 999);
            // flags.add both records the flag and detects a repeat, so the first valid occurrence
            // wins.
            if (flag.isEmpty() || !flags.add(flag.get())) {
                step.drop("flag", flag.isEmpty() ? "missing or outside 1..999" : "duplicate flag");
                continue;
            }
            List<SuppressionAction> actions = readActions(step, false);
            if (actions.isEmpty()) {
                step.drop("actions", "no valid action");
                // The flag is released because this step was not kept, so a later entry with the
                // same flag can still be accepted.
                flags.remove(flag.get());
                continue;
            }
            steps.add(new SuppressionStep(flag.get(), actions));
        }
        // Sorted by flag, so the order in the file does not matter.
        steps.sort(Comparator.comparingInt(SuppressionStep::flag));
        return Optional.of(steps);
    }

    /** Same for the buffer rules: empty without a {@code buffer} list, otherwise the valid rules sorted by percent. */
    private Optional<List<BufferRule>> ruleList(SettingsLayer section) {
        Optional<List<?>> list = section.list("buffer");
        if (list.isEmpty()) return Optional.empty();
        List<BufferRule> rules = new ArrayList<>();
        Set<Integer> percents = new HashSet<>();
        // Same cap rule as for steps: at most 10 accepted rules, with invalid entries not counted.
        for (int i = 0; i < list.get().size() && rules.size() < RULE_CAP; i++) {
            Object raw = list.get().get(i);
            String label = "buffer[" + i + "]";
            if (!(raw instanceof Map<?, ?> map)) {
                section.drop(label, "not an object");
                continue;
            }
            SettingsLayer rule = section.element(map, label);
            readRule(rule, percents).ifPresent(rules::add);
        }
        // the order in the file is not significant: rules are kept sorted by percent.
        rules.sort(Comparator.comparingInt(BufferRule::percent));
        return Optional.of(rules);
    }

    private Optional<BufferRule> readRule(SettingsLayer rule, Set<Integer> percents) {
        Optional<Integer> percent = rule.strictInt("percent", 5, 100);
        if (percent.isEmpty() || !percents.add(percent.get())) {
            rule.drop("percent", percent.isEmpty() ? "missing or outside 5..100" : "duplicate percent");
            return Optional.empty();
        }
        // An absent cooldown means 0 seconds.
        int cooldown = 0;
        if (rule.has("cooldown-seconds")) {
            Optional<Integer> c = rule.strictInt("cooldown-seconds", 0, 3600);
            if (c.isEmpty()) {
                // The rule was not kept, so its percent is freed for a later entry.
                percents.remove(percent.get());
                return Optional.empty();
            }
            cooldown = c.get();
        }
        List<SuppressionAction> actions = readActions(rule, true);
        if (actions.isEmpty()) {
            rule.drop("actions", "no valid action");
            percents.remove(percent.get());
            return Optional.empty();
        }
        return Optional.of(new BufferRule(
                percent.get(), rule.bool("enabled").orElse(true), cooldown, actions));
    }

    /**
     * Returns an empty list when actions is missing, and the caller then drops the owning step or
     * rule. At most 8 accepted actions are kept; non-object and unparsed entries are skipped.
     */
    private List<SuppressionAction> readActions(SettingsLayer owner, boolean inBufferRule) {
        Optional<List<?>> list = owner.list("actions");
        List<SuppressionAction> actions = new ArrayList<>();
        if (list.isEmpty()) return actions;
        for (int i = 0; i < list.get().size() && actions.size() < ACTION_CAP; i++) {
            Object raw = list.get().get(i);
            String label = "actions[" + i + "]";
            if (!(raw instanceof Map<?, ?> map)) {
                owner.drop(label, "not an object");
                continue;
            }
            // Each action gets its own view labelled actions[i], so its findings point at that
            // entry.
            Optional<SuppressionAction> action = parsers.parse(owner.element(map, label), inBufferRule);
            action.ifPresent(actions::add);
        }
        return actions;
    }
}
