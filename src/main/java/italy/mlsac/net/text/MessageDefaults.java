/*
 * Holds per-language texts that a module builds once and registers with a message book, which
 * consults it after the catalog. A lookup tries the requested language, then English, then returns
 * empty.
 */
package italy.mlsac.net.text;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Module-contributed translations, offered to a {@link MessageBook}
 * so each module's messages ship with the module. A key absent in the
 * requested language falls back to this source's {@link LanguageId#EN}
 * entry.
 */
public final class MessageDefaults {

	private static final MessageDefaults NONE = new MessageDefaults(Map.of());

	private final Map<LanguageId, Map<String, String>> texts;

	private MessageDefaults(Map<LanguageId, Map<String, String>> texts) {
		this.texts = texts;
	}

	public static MessageDefaults none() {
		return NONE;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Optional<String> text(String key, LanguageId language) {
		// A language with no entries reads as an empty map, so the lookup falls through to
		// English.
		String translated = texts.getOrDefault(language, Map.of()).get(key);
		if (translated != null) {
			return Optional.of(translated);
		}
		return Optional.ofNullable(texts.getOrDefault(LanguageId.EN, Map.of()).get(key));
	}

	public static final class Builder {

		private final Map<LanguageId, Map<String, String>> texts = new EnumMap<>(LanguageId.class);

		public Builder text(LanguageId language, String key, String value) {
			// A repeated key in the same language replaces its earlier value.
			texts.computeIfAbsent(language, l -> new LinkedHashMap<>()).put(key, value);
			return this;
		}

		public MessageDefaults build() {
			Map<LanguageId, Map<String, String>> copy = new EnumMap<>(LanguageId.class);
			// Each language map is copied, so later builder calls leave an already built instance
			// unchanged.
			texts.forEach((language, map) -> copy.put(language, Collections.unmodifiableMap(new LinkedHashMap<>(map))));
			return new MessageDefaults(Collections.unmodifiableMap(copy));
		}
	}
}
