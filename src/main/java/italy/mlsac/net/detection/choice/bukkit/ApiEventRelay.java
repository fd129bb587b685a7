/*
 * Turns three internal bus messages into Bukkit API events and passes each to a sink. A model
 * selection change becomes PlayerModelChangeEvent, a legacy check observation becomes
 * ModelCheckEvent, and an ultra flag observation becomes UltraFlagEvent. start registers the three
 * bus subscriptions and stop cancels them. Both methods are synchronized on the relay, so they
 * cannot interleave.
 */
package italy.mlsac.net.detection.choice.bukkit;

import italy.mlsac.net.api.bukkit.ModelCheckEvent;
import italy.mlsac.net.api.bukkit.PlayerModelChangeEvent;
import italy.mlsac.net.api.bukkit.UltraFlagEvent;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.detection.choice.LegacyCheckObserved;
import italy.mlsac.net.detection.choice.ModelSelectionChanged;
import italy.mlsac.net.detection.choice.UltraFlagObserved;

import java.util.ArrayList;
import java.util.List;

public final class ApiEventRelay {

	private final EventBus bus;
	private final ApiEventSink sink;
	/**
	 * The list is non-empty exactly while the relay is started. start uses its emptiness as the
	 * running guard, so a second start without a stop adds no duplicate subscriptions.
	 */
	private final List<Subscription> subscriptions = new ArrayList<>();

	public ApiEventRelay(EventBus bus, ApiEventSink sink) {
		this.bus = bus;
		this.sink = sink;
	}

	public synchronized void start() {
		if (!this.subscriptions.isEmpty()) {
			return;
		}
		this.subscriptions.add(this.bus.subscribe(ModelSelectionChanged.class,
		        changed -> this.sink.fire(new PlayerModelChangeEvent(changed.previous(), changed.current()))));
		this.subscriptions.add(this.bus.subscribe(LegacyCheckObserved.class,
		        check -> this.sink.fire(new ModelCheckEvent(check.player(), check.playerNick(), check.model(),
		                check.probability(), check.buffer(), check.flagged()))));
		this.subscriptions.add(this.bus.subscribe(UltraFlagObserved.class,
		        flag -> this.sink.fire(new UltraFlagEvent(flag.player(), flag.playerNick()))));
	}

	/**
	 * If start never ran, the list is empty and this does nothing. Clearing the list lets a later
	 * start register again.
	 */
	public synchronized void stop() {
		this.subscriptions.forEach(Subscription::cancel);
		this.subscriptions.clear();
	}
}
