package italy.mlsac.net.config.message;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The texts a preset has changed, keyed by message key.
 *
 * <p>The map is an ordered, unmodifiable copy.
 */
public record MessageOverrides(Map<String, MessageOverride> entries) {

  public MessageOverrides {
    // The LinkedHashMap keeps the caller's order, and the unmodifiable wrapper means that nothing
    // using entries() can change the overrides.
    entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  /**
   * Changes nothing.
   */
  public static MessageOverrides none() {
    return new MessageOverrides(Map.of());
  }

  /**
   * The changed single line, or empty when the key has no single-line override.
   */
  public Optional<String> text(String key) {
    final MessageOverride entry = entries.get(key);
    // A key overridden with a list gives empty here. It does not give that list's first line.
    return entry instanceof MessageOverride.Text text ? Optional.of(text.value()) : Optional.empty();
  }

  /**
   * The changed list of lines, or empty when the key has no list override.
   */
  public Optional<List<String>> lines(String key) {
    final MessageOverride entry = entries.get(key);
    // The same applies the other way round: a single-line override gives empty here.
    return entry instanceof MessageOverride.Lines lines ? Optional.of(lines.values()) : Optional.empty();
  }
}
