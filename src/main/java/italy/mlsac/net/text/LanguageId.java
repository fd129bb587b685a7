package italy.mlsac.net.text;

import java.util.Locale;
import java.util.Optional;

/**
 * The message languages MLSAC ships. A lowercase {@link #id()}
 * doubles as the {@code messages_<id>.yml} file name.
 */
public enum LanguageId {

	/**
	 * id() derives from name(), so renaming a constant changes both the accepted code and the
	 * messages_<id>.yml file loaded for it.
	 */
	RU,
	EN,
	UK,
	ES,
	VI,
	ZH,
	AR;

	/** Parses ONLY an exact code; an unknown code gives empty rather than a default. */
	public static Optional<LanguageId> exact(String raw) {
		if (raw == null) {
			return Optional.empty();
		}
		// Trimmed and upper-cased, so " en " and "En" both give EN.
		String id = raw.trim().toUpperCase(Locale.ROOT);
		for (LanguageId language : values()) {
			if (language.name().equals(id)) {
				return Optional.of(language);
			}
		}
		return Optional.empty();
	}

	/**
	 * Normalises ANY player locale tag to a shipped language or
	 * {@link #EN}. Region and script are ignored: "zh-TW", "zh-CN"
	 * and {@code zh_SG} are all {@link #ZH}, as is "cn". "ua"
	 * resolves to {@link #UK}.
	 */
	public static LanguageId normalise(String raw) {
		// Underscores become dashes, so "pt_BR" splits like "pt-BR". Its base "pt" is not shipped,
		// so the result is EN. A null tag also gives EN.
		String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
		if (value.startsWith("zh") || value.equals("cn")) {
			return ZH;
		}
		if (value.equals("ua")) {
			return UK;
		}
		int dash = value.indexOf('-');
		String base = dash >= 0 ? value.substring(0, dash) : value;
		return exact(base).orElse(EN);
	}

	/** The lowercase spelling used as a file name. */
	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}
}
