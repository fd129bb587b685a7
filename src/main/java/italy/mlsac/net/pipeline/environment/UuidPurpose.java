/*
 * Labels why a UuidSource is asked for a fresh identifier; each constant holds a fixed dotted tag
 * that tag() returns.
 */
package italy.mlsac.net.pipeline.environment;

public enum UuidPurpose {
	SESSION_ID("session.id"),
	SESSION_RETRY("session.retry"),
	RESTORE_ID("restore.id"),
	RESTORE_RETRY("restore.retry");

	private final String tag;

	UuidPurpose(String tag) { this.tag = tag; }

	/** The canonical string name. */
	public String tag() { return this.tag; }
}
