package italy.mlsac.net.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.regex.Pattern;

/**
 * One layer of the assembly ({@code config.yml} or the preset) with fail-soft, typed reads: values of the
 * wrong type or shape are dropped and recorded in the issue log instead of failing the assembly.
 */
public final class SettingsLayer {
    private final LayerSource source;
    private final ConfigTree tree;
    private final IssueLog issues;
    private final String prefix;
    // severity given to every drop reported through this layer
    private final IssueSeverity severity;

    public SettingsLayer(LayerSource source, ConfigTree tree, IssueLog issues) {
        // Public layers start at the root with no prefix and report drops as DEBUG; use
        // reportingAs to raise the severity.
        this(source, tree, issues, "", IssueSeverity.DEBUG);
    }

    private SettingsLayer(LayerSource source, ConfigTree tree, IssueLog issues, String prefix,
                          IssueSeverity severity) {
        this.source = source;
        this.tree = tree;
        this.issues = issues;
        this.prefix = prefix;
        this.severity = severity;
    }

    public LayerSource source() {
        return source;
    }

    /** Same source, tree, issue log and path scope under another severity. */
    public SettingsLayer reportingAs(IssueSeverity newSeverity) {
        // The issue log is shared, so drops and acceptances from the new view land in the same
        // counts.
        return new SettingsLayer(source, tree, issues, prefix, newSeverity);
    }

    public boolean has(String path) {
        // Neither has nor raw counts an acceptance or reports anything.
        return tree.contains(path);
    }

    public Optional<Object> raw(String path) {
        return tree.value(path);
    }

    /** A section view, or empty when the path is absent or holds a non-section value (which is reported). */
    public Optional<SettingsLayer> section(String path) {
        Optional<ConfigTree> child = tree.section(path);
        // An absent path returns empty silently; only a present non-section value is reported.
        if (child.isEmpty() && tree.contains(path)) {
            drop(path, "not a section");
        }
        // The child prefix qualifies later paths. Example: section("menus") then drop("slots")
        // reports "menus.slots".
        return child.map(t -> new SettingsLayer(source, t, issues, qualify(path) + ".", severity));
    }

    /** A keyed list element as a section context: issue paths read {@code menus.events.slots[12].feedback}. */
    public SettingsLayer element(Map<?, ?> map, String label) {
        // The label extends the current prefix and keeps this layer's source, log and severity.
        return new SettingsLayer(source, ConfigTree.of(map), issues, prefix + label + ".", severity);
    }

    // === Scalars: wrong-typed values drop the key (reported), keeping whatever lower layers provided ===

    public Optional<Boolean> bool(String path) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        // Strings such as "true" are not coerced; they drop.
        if (value.get() instanceof Boolean flag) {
            issues.accepted();
            return Optional.of(flag);
        }
        drop(path, "not a boolean");
        return Optional.empty();
    }

    public OptionalDouble number(String path) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return OptionalDouble.empty();
        }
        // NaN and infinities drop like wrong-typed values, so clamped and intClamped never receive
        // them.
        if (value.get() instanceof Number number && Double.isFinite(number.doubleValue())) {
            issues.accepted();
            return OptionalDouble.of(number.doubleValue());
        }
        drop(path, "not a number");
        return OptionalDouble.empty();
    }

    /** A number clamped into {@code [min, max]}. */
    public OptionalDouble clamped(String path, double min, double max) {
        OptionalDouble value = number(path);
        // Out-of-range values clamp instead of dropping and still count as accepted. Example:
        // clamped(path, 0, 1) on 2.5 yields 1.
        return value.isPresent()
                ? OptionalDouble.of(Math.max(min, Math.min(max, value.getAsDouble())))
                : value;
    }

    /** A number clamped and truncated TOWARD ZERO into {@code [min, max]} (worked example: {@code tick-gap = 5.9} → 5, {@code 1e12} → max). */
    public OptionalInt intClamped(String path, int min, int max) {
        OptionalDouble value = number(path);
        if (value.isEmpty()) {
            return OptionalInt.empty();
        }
        // Truncating toward zero gives -5.9 → -5 and 5.9 → 5. Clamping in double before the cast
        // keeps large values at the bounds.
        double truncated = value.getAsDouble() < 0 ? Math.ceil(value.getAsDouble()) : Math.floor(value.getAsDouble());
        return OptionalInt.of((int) Math.max(min, Math.min(max, truncated)));
    }

    /** Strict integer read where a fraction or an out-of-range value drops the key instead of clamping. */
    public Optional<Integer> strictInt(String path, int min, int max) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        if (value.get() instanceof Number number) {
            double v = number.doubleValue();
            // The rint equality rejects fractions: 5.0 passes, 5.5 drops. The range is checked in
            // double, so long values beyond int are dropped rather than wrapped by the cast.
            if (v == Math.rint(v) && v >= min && v <= max) {
                issues.accepted();
                return Optional.of((int) v);
            }
            // A fraction inside the range is also reported with this "outside" reason.
            drop(path, "outside " + min + ".." + max);
            return Optional.empty();
        }
        drop(path, "not a number");
        return Optional.empty();
    }

    /** A string cleaned and capped to {@code maxLength} by {@link CleanText}. */
    public Optional<String> text(String path, int maxLength) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        if (value.get() instanceof String text) {
            // Counted as accepted even though cleaning may change the text.
            issues.accepted();
            return Optional.of(CleanText.of(text, maxLength));
        }
        drop(path, "not a string");
        return Optional.empty();
    }

    /** A string that must match (trimmed) or the key drops to the lower layer's value. */
    public Optional<String> matching(String path, Pattern pattern) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        if (value.get() instanceof String text && pattern.matcher(text.trim()).matches()) {
            issues.accepted();
            // The trimmed text is returned, so " abc " becomes "abc".
            return Optional.of(text.trim());
        }
        drop(path, "does not match " + pattern.pattern());
        return Optional.empty();
    }

    // === aggregates ===

    /** A list value, empty when absent or wrong-typed (reported). */
    public Optional<List<?>> list(String path) {
        Optional<Object> value = tree.value(path);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        if (value.get() instanceof List<?> list) {
            // Unlike scalar reads, a list read counts nothing as accepted.
            return Optional.of(list);
        }
        drop(path, "not a list");
        return Optional.empty();
    }

    public Optional<ConfigTree> tree(String path) {
        // Unlike section(), a non-section value here is returned as empty without being reported.
        return tree.section(path);
    }

    public ConfigTree tree() {
        return tree;
    }

    public void drop(String path, String reason) {
        // The path is qualified with this layer's prefix and reported at this layer's severity.
        issues.drop(source, qualify(path), reason, severity);
    }

    /** Marks a value consumed as-is by a section reader. */
    public void accepted() {
        issues.accepted();
    }

    private String qualify(String path) {
        return prefix + path;
    }
}
