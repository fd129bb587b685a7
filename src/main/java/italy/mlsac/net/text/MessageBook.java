package italy.mlsac.net.text;

import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.message.MessageOverrides;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The player-facing text pipeline: resolve a language, look up the
 * text in overrides, the catalog and module defaults, colour the result.
 */
public final class MessageBook {

	/** The message key holding the shared chat prefix. */
	public static final String PREFIX_KEY = "prefix";

	/** The prefix used when neither the overrides nor the catalog carry a prefix key. */
	private static final String FALLBACK_PREFIX = "&6MLSAC &8» &r";

	private final MessageCatalog catalog;
	private final Supplier<EffectiveConfig> config;
	private final LegacyColorizer colorizer;
	/**
	 * Copy-on-write lets modules register while lookups iterate. Defaults are consulted in
	 * registration order, and the first hit wins.
	 */
	private final List<MessageDefaults> moduleDefaults = new CopyOnWriteArrayList<>();

	public MessageBook(MessageCatalog catalog, Supplier<EffectiveConfig> config, LegacyColorizer colorizer) {
		this.catalog = Objects.requireNonNull(catalog, "catalog");
		this.config = Objects.requireNonNull(config, "config");
		this.colorizer = Objects.requireNonNull(colorizer, "colorizer");
	}

	/** Contributes module-declared translations, consulted after the catalog. */
	public void registerDefaults(MessageDefaults defaults) {
		moduleDefaults.add(Objects.requireNonNull(defaults, "defaults"));
	}

	// The message language is the server default (or the preset override)
	// and is identical for every recipient.

	/** The language current messages render in: the preset override, else the server default. */
	public LanguageId messageLanguage() {
		// One snapshot serves both the preset and the fallback.
		EffectiveConfig current = config.get();
		return current.messages().presetLanguage().orElse(current.core().language());
	}

	/** The single configured server language. */
	public LanguageId serverLanguage() {
		return config.get().core().language();
	}

	/** The raw, uncoloured text for {@code key}. */
	public String rawText(String key) {
		MessageOverrides overrides = config.get().messages().overrides();
		LanguageId language = messageLanguage();
		// Overrides apply whatever the language. Then come the catalog in the message language and
		// then module defaults. A miss yields a visible red marker naming the key, never an empty
		// string.
		return overrides.text(key)
				.or(() -> catalog.text(language, key))
				.or(() -> moduleDefault(key, language))
				.orElse("&cNo text for '" + key + "'");
	}

	/** The raw, uncoloured lines for {@code key}; empty for a single-line key. */
	public List<String> rawLines(String key) {
		MessageOverrides overrides = config.get().messages().overrides();
		// Unlike rawText, lines never consult module defaults.
		return overrides.lines(key).or(() -> catalog.lines(messageLanguage(), key)).orElse(List.of());
	}

	public String rawPrefix() {
		MessageOverrides overrides = config.get().messages().overrides();
		// The prefix comes from overrides or the catalog only. Module defaults are never asked for
		// it.
		return overrides.text(PREFIX_KEY).or(() -> catalog.text(messageLanguage(), PREFIX_KEY)).orElse(FALLBACK_PREFIX);
	}

	/** Renders {@code key} with live colours, substituting {@code values}. */
	public String text(String key, TemplateValues values) {
		// Values are substituted before colouring, so colour codes inside a supplied value are
		// rendered too.
		return colorizer.colorize(values.apply(rawText(key)));
	}

	public String text(String key) {
		return text(key, TemplateValues.none());
	}

	/** Renders {@code key} prefixed, with no substitution. */
	public String prefixed(String key) {
		return prefixed(key, TemplateValues.none());
	}

	/** Renders the shared prefix followed by {@code key}. */
	public String prefixed(String key, TemplateValues values) {
		// Values are never applied to the prefix, so placeholders in it stay literal.
		return colorizer.colorize(rawPrefix()) + text(key, values);
	}

	/** Renders the shared prefix followed by an already-resolved {@code rawText}. */
	public String prefixedLiteral(String rawText) {
		return colorizer.colorize(rawPrefix()) + colorizer.colorize(rawText);
	}

	public List<String> lines(String key, TemplateValues values) {
		return rawLines(key).stream().map(line -> colorizer.colorize(values.apply(line))).toList();
	}

	public boolean isBlank(String key) {
		// A missing key yields the marker text, so only text defined as blank counts as blank.
		return rawText(key).isBlank();
	}

	/** Colourises an arbitrary message string (for caller-provided text). */
	public String colorize(String raw) {
		return colorizer.colorize(raw);
	}

	public String strip(String raw) {
		return colorizer.strip(raw);
	}

	private Optional<String> moduleDefault(String key, LanguageId language) {
		for (MessageDefaults defaults : moduleDefaults) {
			Optional<String> text = defaults.text(key, language);
			if (text.isPresent()) {
				return text;
			}
		}
		return Optional.empty();
	}
}
