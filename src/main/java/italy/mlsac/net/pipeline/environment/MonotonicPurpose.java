/*
 * Labels why a MonotonicClock is read; each constant holds a fixed dotted tag that tag() returns.
 */
package italy.mlsac.net.pipeline.environment;

public enum MonotonicPurpose {
	STREAM_GATE("stream.gate"),
	STREAM_START("stream.start"),
	TRANSACTION("transaction"),
	SESSION_START("session.start");

	private final String tag;

	MonotonicPurpose(String tag) { this.tag = tag; }

	/** The canonical string name. */
	public String tag() { return this.tag; }
}
