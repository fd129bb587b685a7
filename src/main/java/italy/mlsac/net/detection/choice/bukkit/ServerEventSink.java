/*
 * Delivers API events to Bukkit listeners on a single-worker pool named "api-events" instead of
 * the caller's thread. If the pool rejects a submission, the event is logged at debug level and
 * dropped. If a listener throws a runtime exception, it is caught and logged as a warning, so it
 * never reaches the pool.
 */
package italy.mlsac.net.detection.choice.bukkit;

import italy.mlsac.net.backend.http.WorkerPool;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.concurrent.RejectedExecutionException;

import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;

final class ServerEventSink implements ApiEventSink, AutoCloseable {

	private final PluginManager plugins;
	private final PluginLog log;
	private final WorkerPool lane = new WorkerPool("api-events", 1);

	ServerEventSink(PluginManager plugins, PluginLog log) {
		this.plugins = plugins;
		this.log = log;
	}

	@Override
	public void fire(Event event) {
		try {
			this.lane.executor().execute(() -> deliver(event));
		} catch (RejectedExecutionException stopping) {
			this.log.debug(LogTopic.DETECTION, () -> "API event dropped while stopping: " + event.getEventName());
		}
	}

	@Override
	public void close() {
		this.lane.close();
	}

	private void deliver(Event event) {
		try {
			this.plugins.callEvent(event);
		} catch (RuntimeException failure) {
			this.log.warn(LogTopic.DETECTION, "A listener of " + event.getEventName() + " failed: " + failure, failure);
		}
	}
}
