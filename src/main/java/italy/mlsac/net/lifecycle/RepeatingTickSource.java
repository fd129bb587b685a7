/*
 * Submits one repeating task on the main lane that publishes a ServerTick with a counter it
 * increments on each run. stop cancels the task and clears it, and a later start begins again from
 * zero.
 */
package italy.mlsac.net.lifecycle;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

/**
 * Publishes {@link ServerTick} once a server tick.
 *
 * <p>The counter is reset each time the source starts.
 */
public final class RepeatingTickSource implements TickSource {

	private final TaskScheduler scheduler;
	private final EventBus bus;

	private TaskTicket task;
	private long tick;

	public RepeatingTickSource(TaskScheduler scheduler, EventBus bus) {
		this.scheduler = scheduler;
		this.bus = bus;
	}

	@Override
	public void start() {
		// Reset before submitting; because the task pre-increments, the first published tick is 1.
		tick = 0;
		task = scheduler.submit(TaskLane.MAIN, TaskTiming.repeating(1L, 1L), () -> bus.publish(new ServerTick(++tick)));
	}

	@Override
	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
