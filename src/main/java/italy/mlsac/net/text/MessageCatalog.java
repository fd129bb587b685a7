package italy.mlsac.net.text;

import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.yaml.YamlFormatException;
import italy.mlsac.net.yaml.YamlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The bundled translations, loaded from the {@code messages_<id>.yml}
 * resources, one file per {@link LanguageId}. A missing file simply
 * leaves that language without catalog entries.
 */
public final class MessageCatalog {

	private final Map<LanguageId, Map<String, Object>> languages;

	private MessageCatalog(Map<LanguageId, Map<String, Object>> languages) {
		this.languages = languages;
	}

	public static MessageCatalog load(ResourceSource resources, YamlParser yaml) throws YamlFormatException {
		Map<LanguageId, Map<String, Object>> loaded = new EnumMap<>(LanguageId.class);
		for (LanguageId language : LanguageId.values()) {
			// For example, EN loads messages_en.yml.
			Optional<String> text = resources.text("messages_" + language.id() + ".yml");
			if (text.isPresent()) {
				// A parse error in any file aborts the whole load, so no partial catalog is built.
				loaded.put(language, Collections.unmodifiableMap(yaml.parse(text.get())));
			}
		}
		return new MessageCatalog(Collections.unmodifiableMap(loaded));
	}

	/** The raw text for {@code key} in {@code language}; present only when this language defines it. */
	public Optional<String> text(LanguageId language, String key) {
		// A language with no loaded file reads as an empty map. There is no fallback to another
		// language here.
		Object value = languages.getOrDefault(language, Map.of()).get(key);
		// A list or any non-String value gives empty here. Lists are read only through lines().
		return value instanceof String text ? Optional.of(text) : Optional.empty();
	}

	/** The raw lines for {@code key} in {@code language}; present only when this language defines a list. */
	public Optional<List<String>> lines(LanguageId language, String key) {
		Object value = languages.getOrDefault(language, Map.of()).get(key);
		if (value instanceof List<?> list) {
			List<String> lines = new ArrayList<>();
			// String.valueOf turns a null element into "null" and other scalars into their text.
			list.forEach(line -> lines.add(String.valueOf(line)));
			return Optional.of(List.copyOf(lines));
		}
		return Optional.empty();
	}

	public boolean hasLanguage(LanguageId language) {
		return languages.containsKey(language);
	}
}
