package italy.mlsac.net.player;

/** One player's sampled exemptions, audience tiers and Bedrock status. */
public record PlayerStanding(
		boolean bypass,
		boolean suppressionBypass,
		boolean staff,
		boolean adminOrOp,
		boolean bedrock) {

	/** The standing of anyone not yet sampled: no exemptions, no tiers. */
	public static final PlayerStanding UNKNOWN = new PlayerStanding(false, false, false, false, false);
}
