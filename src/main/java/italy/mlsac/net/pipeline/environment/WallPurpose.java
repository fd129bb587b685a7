/*
 * Labels why a WallClock is read, either for an instant or for local stamp text; each constant
 * holds a fixed dotted tag that tag() returns.
 */
package italy.mlsac.net.pipeline.environment;

public enum WallPurpose {
	SESSION_START("session.start"),
	SESSION_SAVED("session.saved"),
	RESTORE_START("restore.start"),
	RESTORE_SAVED("restore.saved"),
	RESTORE_STAMP("restore.stamp");

	private final String tag;

	WallPurpose(String tag) { this.tag = tag; }

	/** The canonical string name. */
	public String tag() { return this.tag; }
}
