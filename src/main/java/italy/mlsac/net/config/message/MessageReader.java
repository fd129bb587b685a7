/*
 * Builds the message settings for one layer on top of the lower layer's. A present override
 * section replaces the lower overrides as a whole, and an absent one keeps them. The language
 * changes only when LanguageId.exact parses the requested value. readOverrides walks the section
 * in its own order, checking each key's pattern and then its local-only status, and toOverride
 * turns each value into a single line or a list of lines.
 */
package italy.mlsac.net.config.message;

import italy.mlsac.net.config.CleanText;
import italy.mlsac.net.config.SettingsLayer;
import italy.mlsac.net.text.LanguageId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * The wording settings: which texts a preset changes, and the language it selects.
 *
 * <p>Only the shape of the layer is judged here; texts are cleaned and clamped by length.
 */
public final class MessageReader {

  /**
   * Keys are 1 to 40 letters, underscores or hyphens with nothing else, so a key with a digit, dot
   * or space, such as "alert-1", is dropped.
   */
  private static final Pattern KEY = Pattern.compile("^[A-Za-z_-]{1,40}$");

  private static final int MAX_KEYS = 150;
  private static final int MAX_TEXT = 512;
  private static final int MAX_LINES = 10;
  private static final int MAX_LINE = 96;

  private final LocalOnlyMessages localOnly = new LocalOnlyMessages();

  public MessageSettings read(MessageSettings lower, SettingsLayer layer) {
    // A present section yields overrides even when every entry is rejected, so a layer with an
    // empty or all-invalid section clears the lower layer's overrides.
    final MessageOverrides overrides = readOverrides(layer).orElse(lower.overrides());

    Optional<LanguageId> language = lower.presetLanguage();
    final Optional<String> requested = layer.text("messages-language", 8);
    if (requested.isPresent()) {
      final Optional<LanguageId> parsed = LanguageId.exact(requested.get());
      if (parsed.isPresent()) {
        language = parsed;
      } else {
        // A value that does not parse keeps the lower layer's language rather than clearing it.
        layer.drop("messages-language", "unsupported language");
      }
    }

    return new MessageSettings(overrides, language);
  }

  /**
   * The messages the preset redefines, or empty when the layer has no override section.
   */
  private Optional<MessageOverrides> readOverrides(SettingsLayer layer) {
    final Optional<SettingsLayer> section = layer.section("message-overrides");
    if (section.isEmpty()) {
      return Optional.empty();
    }

    final Map<String, MessageOverride> entries = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : section.get().tree().asMap().entrySet()) {
      // The cap counts only stored entries, so rejected keys use no slot, and once 150 are stored
      // the rest are skipped without a drop report.
      if (entries.size() >= MAX_KEYS) {
        break;
      }
      if (!KEY.matcher(entry.getKey()).matches()) {
        section.get().drop(entry.getKey(), "invalid message key");
        continue;
      }
      // The local-only check runs after the pattern check and ignores case, so "Alert-Bad-Packets"
      // is refused just like "alert-bad-packets".
      if (localOnly.contains(entry.getKey())) {
        section.get().drop(entry.getKey(), "local-only message, a preset cannot change it");
        continue;
      }

      // accepted() is called once per stored entry, while numbers, booleans and nested sections
      // are dropped.
      toOverride(entry.getValue()).ifPresentOrElse(
          value -> {
            entries.put(entry.getKey(), value);
            section.get().accepted();
          },
          () -> section.get().drop(entry.getKey(), "not a string or list")
      );
    }
    return Optional.of(new MessageOverrides(entries));
  }

  private static Optional<MessageOverride> toOverride(Object value) {
    if (value instanceof String text) {
      return Optional.of(new MessageOverride.Text(CleanText.of(text, MAX_TEXT)));
    }
    // Non-string elements are skipped silently, and the cap counts kept lines, so a list of 12
    // strings keeps the first 10. A list with no strings still gives a Lines override with no
    // lines.
    if (value instanceof List<?> list) {
      final List<String> lines = new ArrayList<>();
      for (Object raw : list) {
        if (lines.size() >= MAX_LINES) {
          break;
        }
        if (raw instanceof String line) {
          lines.add(CleanText.of(line, MAX_LINE));
        }
      }
      return Optional.of(new MessageOverride.Lines(lines));
    }
    return Optional.empty();
  }
}
