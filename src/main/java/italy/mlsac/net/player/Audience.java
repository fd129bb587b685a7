package italy.mlsac.net.player;

import java.util.function.Predicate;

/** Who an alert is delivered to. */
public enum Audience implements Predicate<PlayerView> {

	/** Anyone alert-aware: the alert feed, the alert-viewing grant, or the operator grant. */
	STAFF {
		@Override
		public boolean test(PlayerView player) {
			return isStaff(player);
		}
	},
	/** Server operators or alert-aware staff. */
	STAFF_OR_OP {
		@Override
		public boolean test(PlayerView player) {
			// An operator with no grant fails STAFF but passes here.
			return player.op() || isStaff(player);
		}
	},
	/** Server operators or holders of the operator grant. */
	ADMIN_OR_OP {
		@Override
		public boolean test(PlayerView player) {
			// Only the operator grant counts; either alert grant alone does not reach this tier.
			return player.op() || player.hasPermission(GrantNode.OPERATOR.node());
		}
	};

	/**
	 * The operator grant alone is enough to count as staff.
	 */
	private static boolean isStaff(PlayerView player) {
		return player.hasPermission(GrantNode.ALERT_FEED.node())
				|| player.hasPermission(GrantNode.ALERT_READER.node())
				|| player.hasPermission(GrantNode.OPERATOR.node());
	}
}
