package italy.mlsac.net.features.server;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** A listener set whose registration also touches a non-listener platform port. */
public interface EventBinding extends Listener {
  /**
   * The binding registers its own listeners here; it is later unregistered as a single Listener.
   */
  void bindTo(Plugin plugin, PluginManager events);
}
