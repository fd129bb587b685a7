package italy.mlsac.net.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Each player's sampled standing, cached so it can be read from any thread. */
public final class StandingCache {

	/** The refresh cadence in ticks (five seconds). */
	public static final long RESAMPLE_TICKS = 100L;

	private final Map<UUID, PlayerStanding> standings = new ConcurrentHashMap<>();
	private final BedrockDetector bedrock;
	private final PermissionAuthority permissions;

	public StandingCache(BedrockDetector bedrock) {
		this(bedrock, PermissionAuthority.ALWAYS);
	}

	public StandingCache(BedrockDetector bedrock, PermissionAuthority permissions) {
		// This is consulted only for the two exemptions; staff tiers and Bedrock status are
		// sampled regardless.
		this.bedrock = bedrock;
		this.permissions = permissions;
	}

	/** The last sampled standing, or {@link PlayerStanding#UNKNOWN} before the first sample. */
	public PlayerStanding standing(UUID player) {
		// This is never null: an unsampled or forgotten player reads UNKNOWN, which grants
		// nothing.
		return standings.getOrDefault(player, PlayerStanding.UNKNOWN);
	}

	/** Sample one player now. */
	public void refresh(PlayerView player) {
		// Exemptions only apply once the permission system is in place.
		boolean exemptionsApply = permissions.installed();
		// The whole record is replaced, so readers see either the old standing or the new one,
		// never a mix.
		standings.put(player.id(), new PlayerStanding(
				exemptionsApply && player.hasPermission(GrantNode.DETECTION_EXEMPT.node()),
				exemptionsApply && player.hasPermission(GrantNode.SUPPRESSION_EXEMPT.node()),
				Audience.STAFF.test(player),
				Audience.ADMIN_OR_OP.test(player),
				bedrock.bedrockClient(player.id())));
	}

	/** Drop a player's standing. */
	public void forget(UUID player) {
		standings.remove(player);
	}

	public void clear() {
		standings.clear();
	}
}
