package italy.mlsac.net.config.message;

import italy.mlsac.net.text.LanguageId;

import java.util.Optional;

/**
 * The message overrides and the language a preset selects, if any.
 */
public record MessageSettings(MessageOverrides overrides, Optional<LanguageId> presetLanguage) {

  /**
   * The starting point is no changed texts and no language selected by a preset.
   */
  public static MessageSettings pluginDefaults() {
    return new MessageSettings(MessageOverrides.none(), Optional.empty());
  }
}
