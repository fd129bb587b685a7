package italy.mlsac.net.player;

import java.util.List;

/**
 * The mlsac permission nodes in one place, so declarations and runtime checks read the same strings.
 * Every node lives beneath {@code mlsac.}.
 */
public record GrantNode(String node) {

	/**
	 * Every node goes through beneath, so all carry this prefix: forCommand("reload") gives
	 * mlsac.command.reload.
	 */
	private static final String NAMESPACE = "mlsac.";

	/** Administration. */
	public static final GrantNode OPERATOR = beneath("admin");
	/** The alert feed. */
	public static final GrantNode ALERT_FEED = beneath("notify.alerts");
	/** Alert viewing. */
	public static final GrantNode ALERT_READER = beneath("alerts");
	/** The detection exemption. */
	public static final GrantNode DETECTION_EXEMPT = beneath("bypass");
	/** The suppression exemption. */
	public static final GrantNode SUPPRESSION_EXEMPT = beneath("suppression.bypass");

	/** The grant for one subcommand: {@code mlsac.command.<verb>}. */
	public static GrantNode forCommand(String verb) {
		// The verb is appended unchecked, so a dotted verb adds further node levels.
		return beneath("command." + verb);
	}

	/** A grant directly beneath the namespace, kept for compatibility. */
	public static GrantNode older(String name) {
		return beneath(name);
	}

	/** The five standalone grants. */
	public static List<GrantNode> standalone() {
		// Only the fixed constants are listed; per-command grants are not.
		return List.of(OPERATOR, ALERT_FEED, ALERT_READER, DETECTION_EXEMPT, SUPPRESSION_EXEMPT);
	}

	private static GrantNode beneath(String suffix) {
		// Being a record, two GrantNodes with the same string are equal.
		return new GrantNode(NAMESPACE + suffix);
	}
}
