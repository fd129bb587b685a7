/*
 * Builds CommandGuardSettings from the command-guard section of a config tree, starting from the
 * plugin defaults. Each key is read on its own. A missing key keeps its default silently, while a
 * malformed mode, root or number adds a message to the caller's warnings list and falls back.
 * Numeric limits are rounded and kept between 1 and a per-key maximum, and extra roots are
 * normalised, checked against a pattern and capped.
 */
package italy.mlsac.net.config.guard;

import italy.mlsac.net.config.ConfigTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

// Reads command-guard.* straight from the config tree; problems are collected as warnings.
public final class CommandGuardReader {

	public static final String SECTION = "command-guard";

	// command root, optionally namespaced (plugin:command).
	private static final Pattern ROOT =
			Pattern.compile("^[a-z0-9_.\\-]{1,48}(:[a-z0-9_.\\-]{1,48})?$");
	private static final int MAX_EXTRA_ROOTS = 64;
	private static final int MAX_PER_MINUTE = 10_000;
	private static final int MAX_BURST = 1_000;
	private static final int MAX_PAUSE_MINUTES = 1_440;

	public CommandGuardSettings read(ConfigTree file, List<String> warnings) {
		CommandGuardSettings defaults = CommandGuardSettings.pluginDefaults();

		// A value that is not a Boolean falls back to the default without a warning.
		boolean enabled = file.value(SECTION + ".enabled")
				.filter(Boolean.class::isInstance)
				.map(Boolean.class::cast)
				.orElse(defaults.enabled());

		GuardMode mode = mode(file, warnings);
		Set<String> roots = roots(file, warnings);

		int perMinute = bounded(
				file,
				"max-commands-per-minute",
				defaults.maxCommandsPerMinute(),
				MAX_PER_MINUTE,
				warnings);
		int perPlayer = bounded(
				file,
				"max-commands-per-player-per-minute",
				defaults.maxCommandsPerPlayerPerMinute(),
				MAX_PER_MINUTE,
				warnings);
		int burst = bounded(
				file,
				"max-same-command-burst",
				defaults.maxSameCommandBurst(),
				MAX_BURST,
				warnings);
		int pause = bounded(
				file,
				"burst-pause-minutes",
				defaults.burstPauseMinutes(),
				MAX_PAUSE_MINUTES,
				warnings);

		return new CommandGuardSettings(
				enabled, mode, roots, perMinute, perPlayer, burst, pause);
	}

	private static GuardMode mode(ConfigTree file, List<String> warnings) {
		Optional<Object> raw = file.value(SECTION + ".mode");
		// A missing mode gives BLOCK without a warning, while an unparseable one gives BLOCK with
		// a warning.
		if (raw.isEmpty()) return GuardMode.BLOCK;

		Optional<GuardMode> parsed = GuardMode.parse(String.valueOf(raw.get()));
		if (parsed.isEmpty()) {
			warnings.add(SECTION + ".mode must be block or warn, using block");
		}
		return parsed.orElse(GuardMode.BLOCK);
	}

	private static Set<String> roots(ConfigTree file, List<String> warnings) {
		Optional<Object> raw = file.value(SECTION + ".extra-allowed-roots");

		// a plain value is split on commas; a list is taken as is; a map is ignored.
		List<Object> entries = new ArrayList<>();
		raw.ifPresent(value -> {
			if (value instanceof List<?> list) {
				entries.addAll(list);
			} else if (!(value instanceof Map)) {
				// Example: '/Foo, bar' splits into '/Foo' and ' bar', which normalise to 'foo' and
				// 'bar'.
				entries.addAll(List.of(String.valueOf(value).split(",")));
			}
		});

		Set<String> roots = new LinkedHashSet<>();
		for (Object entry : entries) {
			String root = normalised(String.valueOf(entry));
			if (root.isEmpty()) continue;
			// The set collapses duplicates. Once 64 roots are held, every further non-empty entry
			// is warned about and skipped, even a duplicate.
			if (!ROOT.matcher(root).matches() || roots.size() >= MAX_EXTRA_ROOTS) {
				warnings.add(SECTION + ".extra-allowed-roots: skipped '" + root + "'");
				continue;
			}
			roots.add(root);
		}
		return roots;
	}

	private static String normalised(String entry) {
		// trims, lowercases and strips leading slashes.
		String root = entry.trim().toLowerCase(Locale.ROOT);
		while (root.startsWith("/")) {
			root = root.substring(1);
		}
		return root;
	}

	private static int bounded(ConfigTree file, String key, int fallback, int max, List<String> warnings) {
		Optional<Object> raw = file.value(SECTION + "." + key);
		if (raw.isEmpty()) return fallback;
		// Non-numbers, and numbers that are NaN or infinite, fall back to the default with a
		// warning.
		if (!(raw.get() instanceof Number number) || !Double.isFinite(number.doubleValue())) {
			warnings.add(SECTION + "." + key + " must be a number, using " + fallback);
			return fallback;
		}
		long value = Math.round(number.doubleValue());
		// Example: 2.5 rounds to 3, -4 becomes 1, and 20000 for a per-minute key becomes 10000.
		return (int) Math.max(1L, Math.min(max, value));
	}
}
