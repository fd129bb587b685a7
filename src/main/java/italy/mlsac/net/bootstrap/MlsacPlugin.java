package italy.mlsac.net.bootstrap;

import italy.mlsac.net.platform.ClassProbe;
import italy.mlsac.net.platform.PlatformProfile;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Paper entrypoint. It does nothing but hold the two phases: {@link
 * #onLoad()} detects the platform profile, and {@link #onEnable()} assembles
 * and starts the runtime. The assembly lives in {@link PluginRuntime}.
 */
public final class MlsacPlugin extends JavaPlugin {

  private PlatformProfile platform;
  private PluginRuntime runtime;

  @Override
  public void onLoad() {
    // Apply the build's baked-in properties before detecting the platform.
    BakedBuildProperties.apply(getClassLoader());
    // Detection uses the plugin class loader, the Bukkit version string and the running Java
    // feature version.
    this.platform = PlatformProfile.detect(
        ClassProbe.of(getClassLoader()),
        Bukkit.getBukkitVersion(),
        Runtime.version().feature());
  }

  @Override
  public void onEnable() {
    if (platform == null) {
      // onLoad did not run.
      onLoad();
    }
    this.runtime = new PluginRuntime(this, platform);
    // A StartupFailure is logged with its message only. Any other runtime or linkage error is
    // logged with its stack trace.
    try {
      runtime.enable();
    } catch (final StartupFailure failure) {
      abort(failure.getMessage(), null);
    } catch (final RuntimeException | LinkageError unexpected) {
      abort("MLSAC failed to enable: " + unexpected, unexpected);
    }
  }

  private void abort(final String reason, final Throwable trace) {
    getLogger().log(Level.SEVERE, reason, trace);
    // The runtime is disabled here, then nulled before disablePlugin, so the null check in
    // onDisable skips a second disable.
    runtime.disable();
    runtime = null;
    getServer().getPluginManager().disablePlugin(this);
  }

  @Override
  public void onDisable() {
    // Null when enable aborted or never ran.
    if (runtime != null) {
      runtime.disable();
      runtime = null;
    }
  }

}
