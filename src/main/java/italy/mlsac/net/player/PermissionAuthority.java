package italy.mlsac.net.player;

/** Whether the permission system backing the exemption grants is in place. */
@FunctionalInterface
public interface PermissionAuthority {

	/**
	 * When false, StandingCache sets both exemptions to false for every player.
	 */
	boolean installed();

	/** Always in place. */
	PermissionAuthority ALWAYS = () -> true;
}
