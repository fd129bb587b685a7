/*
 * Connects the public model-selection API to Bukkit. The constructor builds a server event sink
 * from the plugin manager and a relay over the bus. start begins relaying bus messages, then
 * registers the selection object as a Bukkit service. stop undoes this in reverse: it unregisters
 * the service, cancels the relay subscriptions and then closes the sink.
 */
package italy.mlsac.net.detection.choice.bukkit;

import italy.mlsac.net.api.MlsacModelSelection;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.console.PluginLog;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

public final class BukkitModelApi {

	private final Plugin plugin;
	private final MlsacModelSelection selection;
	private final ServerEventSink sink;
	private final ApiEventRelay relay;

	public BukkitModelApi(Plugin plugin, EventBus bus, MlsacModelSelection selection, PluginLog log) {
		this.plugin = plugin;
		this.selection = selection;
		this.sink = new ServerEventSink(plugin.getServer().getPluginManager(), log);
		this.relay = new ApiEventRelay(bus, this.sink);
	}

	public void start() {
		this.relay.start();
		this.plugin.getServer().getServicesManager().register(MlsacModelSelection.class, this.selection, this.plugin,
		        ServicePriority.Normal);
	}

	/**
	 * The relay stops before the sink closes, so bus messages stop reaching the sink before its
	 * worker pool is shut.
	 */
	public void stop() {
		this.plugin.getServer().getServicesManager().unregister(MlsacModelSelection.class, this.selection);
		this.relay.stop();
		this.sink.close();
	}
}
