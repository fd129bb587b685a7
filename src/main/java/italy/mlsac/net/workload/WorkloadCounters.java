/*
 * Collects workload totals in LongAdders that many threads can add to concurrently, and reading
 * sums them into a CounterReading. The recording methods only add and nothing resets, so totals
 * are cumulative and interval figures come from subtracting two readings with
 * CounterReading.minus. METERING is read from a system property once, when the class initialises.
 */
package italy.mlsac.net.workload;

import java.util.concurrent.atomic.LongAdder;

/**
 * The event-path workload counters: nanoseconds spent and units processed
 * per phase.
 */
public final class WorkloadCounters {
	/** Read once from -Dmlsac.workload.metering. */
	public static final boolean METERING =
			Boolean.getBoolean("mlsac.workload.metering");

	private final LongAdder hologramNanos = new LongAdder();
	private final LongAdder hologramPackets = new LongAdder();
	private final LongAdder hologramTextBuilds = new LongAdder();
	// Event pipeline aggregate; handled responses count here too.
	private final LongAdder pipelineNanos = new LongAdder();
	private final LongAdder pipelineEvents = new LongAdder();
	private final LongAdder payloadNanos = new LongAdder();
	private final LongAdder payloadBuilds = new LongAdder();
	private final LongAdder payloadBytes = new LongAdder();
	private final LongAdder responseNanos = new LongAdder();
	private final LongAdder responses = new LongAdder();
	private final LongAdder virtualStepAlerts = new LongAdder();
	private final LongAdder virtualFlags = new LongAdder();
	private final LongAdder virtualSuppressedPunishments = new LongAdder();

	/**
	 * Adds the caller's event count, while responseHandled always adds exactly one event.
	 */
	public void pipelineWork(long nanos, long events) {
		pipelineNanos.add(nanos);
		pipelineEvents.add(events);
	}

	/**
	 * Each call counts as one build, and the int byte count is widened onto the long total.
	 */
	public void payloadBuilt(long nanos, int bytes) {
		payloadNanos.add(nanos);
		payloadBuilds.increment();
		payloadBytes.add(bytes);
	}

	/**
	 * Feeds both the response totals and the pipeline totals, so responseHandled(500) raises
	 * responseNanos and pipelineNanos by 500 and responses and pipelineEvents by 1.
	 */
	public void responseHandled(long nanos) {
		responseNanos.add(nanos);
		responses.increment();
		pipelineNanos.add(nanos);
		pipelineEvents.increment();
	}

	public void hologramWork(long nanos) {
		hologramNanos.add(nanos);
	}

	public void hologramPacketsWritten(int packets) {
		hologramPackets.add(packets);
	}

	public void hologramTextBuilt() {
		hologramTextBuilds.increment();
	}

	public void virtualStepAlert() {
		virtualStepAlerts.increment();
	}

	public void virtualFlag() {
		virtualFlags.increment();
	}

	/**
	 * Adds the number of commands suppressed in one call, not a count of calls.
	 */
	public void virtualPunishmentsSuppressed(int commands) {
		virtualSuppressedPunishments.add(commands);
	}

	/**
	 * Each sum is taken separately, so adds that run during a reading may show in some fields and
	 * not in others; the snapshot is not atomic across fields.
	 */
	public CounterReading reading() {
		return new CounterReading(
				hologramNanos.sum(), hologramPackets.sum(),
				hologramTextBuilds.sum(),
				pipelineNanos.sum(), pipelineEvents.sum(),
				payloadNanos.sum(), payloadBuilds.sum(), payloadBytes.sum(),
				responseNanos.sum(), responses.sum(),
				virtualStepAlerts.sum(), virtualFlags.sum(),
				virtualSuppressedPunishments.sum());
	}
}
