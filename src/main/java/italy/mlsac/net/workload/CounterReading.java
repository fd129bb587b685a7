/*
 * Immutable snapshot of thirteen cumulative workload counters. minus turns two snapshots into the
 * change between them, and named exports the values as an ordered map of stable keys.
 */
package italy.mlsac.net.workload;

import java.util.LinkedHashMap;
import java.util.Map;

/** A plain-number snapshot of every workload counter. */
public record CounterReading(long hologramNanos, long hologramPackets,
		long hologramTextBuilds,
		long pipelineNanos, long pipelineEvents,
		long payloadNanos, long payloadBuilds, long payloadBytes,
		long responseNanos, long responses,
		long virtualStepAlerts, long virtualFlags,
		long virtualSuppressedPunishments) {
	/**
	 * Baseline reading, so that any reading x.minus(ZERO) has the same values as x.
	 */
	public static final CounterReading ZERO = new CounterReading(0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0);

	/**
	 * Subtracts field by field with plain long arithmetic and no clamping: hologramPackets 120
	 * minus an earlier 100 gives 20, and passing a later reading as earlier yields negative
	 * values.
	 */
	public CounterReading minus(CounterReading earlier) {
		return new CounterReading(
				hologramNanos - earlier.hologramNanos,
				hologramPackets - earlier.hologramPackets,
				hologramTextBuilds - earlier.hologramTextBuilds,
				pipelineNanos - earlier.pipelineNanos,
				pipelineEvents - earlier.pipelineEvents,
				payloadNanos - earlier.payloadNanos,
				payloadBuilds - earlier.payloadBuilds,
				payloadBytes - earlier.payloadBytes,
				responseNanos - earlier.responseNanos,
				responses - earlier.responses,
				virtualStepAlerts - earlier.virtualStepAlerts,
				virtualFlags - earlier.virtualFlags,
				virtualSuppressedPunishments
						- earlier.virtualSuppressedPunishments);
	}

	/** Counter values keyed by stable names, in declaration order. */
	public Map<String, Long> named() {
		// LinkedHashMap keeps insertion order, so iteration follows the put order below, and each
		// call returns a new map.
		Map<String, Long> values = new LinkedHashMap<>();
		values.put("hologram_nanos", hologramNanos);
		values.put("hologram_packets", hologramPackets);
		values.put("hologram_text_builds", hologramTextBuilds);
		values.put("pipeline_nanos", pipelineNanos);
		values.put("pipeline_events", pipelineEvents);
		values.put("payload_nanos", payloadNanos);
		values.put("payload_builds", payloadBuilds);
		values.put("payload_bytes", payloadBytes);
		values.put("response_nanos", responseNanos);
		values.put("responses", responses);
		values.put("virtual_step_alerts", virtualStepAlerts);
		values.put("virtual_flags", virtualFlags);
		values.put("virtual_suppressed_punishments",
				virtualSuppressedPunishments);
		return values;
	}
}
