package italy.mlsac.net.config.crystal;

import italy.mlsac.net.config.LayerSource;
import italy.mlsac.net.config.SettingsLayer;
import italy.mlsac.net.config.penalty.PenaltyReader;
import italy.mlsac.net.config.penalty.PenaltySettings;
import italy.mlsac.net.config.suppression.SuppressionReader;
import italy.mlsac.net.config.violation.ViolationReader;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads the crystal section of a preset layer. Every key resolves against the settings below it, so an
 * absent key inherits.
 */
public final class CrystalReader {
    private static final String ROOT = "crystal";
    private static final Pattern WORLD = Pattern.compile("^[A-Za-z0-9_.\\-]{1,64}$");
    private static final int MAX_WORLDS = 100;

    private final ViolationReader violation = new ViolationReader();
    private final SuppressionReader suppression = new SuppressionReader();
    private final PenaltyReader penalties = new PenaltyReader();

    /**
     * Reads the crystal section over its lower layer. Only a preset layer carrying the section is read;
     * anything else inherits the whole scope.
     *
     * @param lower the settings below this layer
     * @param layer the layer being read
     * @return the merged crystal settings
     */
    public CrystalSettings read(CrystalSettings lower, SettingsLayer layer) {
        // Only preset layers carry this scope; any other source returns the lower settings
        // untouched, even if it has a crystal key.
        if (layer.source() != LayerSource.PRESET || !layer.has(ROOT)) {
            return lower;
        }
        Optional<SettingsLayer> section = layer.section(ROOT);
        // The key can exist without yielding a section; the lower settings are then kept.
        if (section.isEmpty()) {
            return lower;
        }
        SettingsLayer c = section.get();
        boolean enabled = c.bool("enabled").orElse(lower.enabled());
        boolean onlyAlert = c.bool("only-alert").orElse(lower.onlyAlert());
        Map<String, CrystalSettings.KindRule> kinds = new LinkedHashMap<>();
        for (String code : CrystalSettings.KINDS) {
            // Never null: the CrystalSettings constructor fills every kind in KINDS.
            CrystalSettings.KindRule base = lower.kinds().get(code);
            kinds.put(code, new CrystalSettings.KindRule(
                    c.bool("kinds." + code + ".enabled").orElse(base.enabled()),
                    c.clamped("kinds." + code + ".alert", 0.0, 1.0).orElse(base.alert()),
                    c.clamped("kinds." + code + ".weight", 0.0, 2.0).orElse(base.weight())));
        }
        double step = stepPercent(lower.stepPercent(), c);
        // The last penalty flag is forced off both in the base handed to the reader and in the result.
        PenaltySettings penaltyBase = new PenaltySettings(lower.penalties().banShowOn(),
                lower.penalties().banShowStyle(), lower.penalties().ladder(), false);
        PenaltySettings read = penalties.read(penaltyBase, c);
        return new CrystalSettings(
                enabled, onlyAlert, kinds, step,
                violation.read(lower.violation(), c),
                suppression.read(lower.suppression(), c),
                new PenaltySettings(read.banShowOn(), read.banShowStyle(), read.ladder(), false),
                worlds(lower.worlds(), c));
    }

    /** The step fraction is accepted only in (0, 1]; anything else is dropped and inherits. */
    private static double stepPercent(double lower, SettingsLayer c) {
        OptionalDouble step = c.number("buffer.buffer-step-percent");
        if (step.isEmpty()) {
            return lower;
        }
        double value = step.getAsDouble();
        // Written as a negation so NaN fails too; 0 and 1.5 are dropped, 1.0 is kept.
        if (!(value > 0.0 && value <= 1.0)) {
            c.drop("buffer.buffer-step-percent", "outside (0, 1]");
            return lower;
        }
        return value;
    }

    /**
     * Reads the world gate. An unknown mode is dropped and the lower mode kept; a present list replaces
     * the lower one, keeping at most {@link #MAX_WORLDS} valid names and dropping bad entries.
     */
    private static WorldFilter worlds(WorldFilter lower, SettingsLayer c) {
        // Without a worlds key both the mode and the list inherit.
        if (!c.has("worlds")) {
            return lower;
        }
        WorldFilter.Mode mode = lower.mode();
        Optional<String> rawMode = c.text("worlds.mode", 16);
        if (rawMode.isPresent()) {
            try {
                // Trimmed and upper-cased, so "allow" or " Deny " match the enum names.
                mode = WorldFilter.Mode.valueOf(rawMode.get().trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException unknown) {
                c.drop("worlds.mode", "not all, allow or deny");
            }
        }
        // Starts from the lower names so an absent list inherits them.
        Set<String> names = new HashSet<>(lower.worlds());
        Optional<List<?>> list = c.list("worlds.list");
        if (list.isPresent()) {
            // A present list replaces the lower names rather than adding to them; an empty list
            // leaves none.
            names.clear();
            for (Object raw : list.get()) {
                // Only accepted names count toward the cap; entries after the hundredth kept name
                // are skipped with no drop notice.
                if (names.size() >= MAX_WORLDS) {
                    break;
                }
                // Non-strings and names failing WORLD are dropped one by one; a repeated name adds
                // nothing.
                if (raw instanceof String name && WORLD.matcher(name.trim()).matches()) {
                    names.add(name.trim());
                } else {
                    c.drop("worlds.list", "bad world name " + raw);
                }
            }
        }
        return new WorldFilter(mode, names);
    }
}
