package italy.mlsac.net.config.module;

import italy.mlsac.net.config.SettingsLayer;

/**
 * Reads which modules the preset switches on or off.
 *
 * <p>A module the layer does not mention keeps the lower layer's value.
 */
public final class ModuleReader {

  public ModuleSwitches read(ModuleSwitches lower, SettingsLayer layer) {
    // Each switch falls back on its own, so a layer may set one switch and leave the other.
    return new ModuleSwitches(
        layer.bool("menus.enabled").orElse(lower.menus()),
        layer.bool("updates.enabled").orElse(lower.updates())
    );
  }
}
