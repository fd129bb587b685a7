/*
 * Callback that receives each Bukkit event the relay builds and delivers it elsewhere.
 */
package italy.mlsac.net.detection.choice.bukkit;

import org.bukkit.event.Event;

@FunctionalInterface
public interface ApiEventSink {
	void fire(Event event);
}
