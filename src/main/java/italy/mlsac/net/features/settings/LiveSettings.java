package italy.mlsac.net.features.settings;

import italy.mlsac.net.config.EffectiveConfig;

import java.util.function.Supplier;

/// The current `FeatureSettings`, swapped as one whenever the config is reloaded.
///
/// A listener asks through this rather than holding the config itself, so an edit reaches it on
/// its next event.
///
public final class LiveSettings implements Supplier<FeatureSettings> {

  private final FeatureSettingsTranslation translation = new FeatureSettingsTranslation();
  /**
   * The field is volatile so a refresh on one thread is seen by listeners on others. The whole
   * record is swapped, so a reader never sees settings mixed from two configs.
   */
  private volatile FeatureSettings current;

  /// Creates the holder, seeded from the config the plugin booted with.
  ///
  /// @param initial the configuration at startup
  public LiveSettings(EffectiveConfig initial) {
    // Translating at construction means get never returns null.
    this.current = translation.translate(initial);
  }

  /// Re-translates the freshly-reloaded configuration.
  ///
  /// @param config the new configuration
  public void refresh(EffectiveConfig config) {
    // If translation throws, current keeps the previous settings.
    this.current = translation.translate(config);
  }

  @Override
  public FeatureSettings get() {
    return current;
  }
}
