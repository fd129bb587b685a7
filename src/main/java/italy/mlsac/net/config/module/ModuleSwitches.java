package italy.mlsac.net.config.module;

/**
 * The modules a preset may switch on or off.
 */
public record ModuleSwitches(boolean menus, boolean updates) {

  public static ModuleSwitches pluginDefaults() {
    // Both modules start switched on until a layer turns one off.
    return new ModuleSwitches(true, true);
  }
}
