package italy.mlsac.net.player;

import java.util.UUID;

/**
 * Answers whether a connected player is on a Bedrock client. Floodgate players carry UUIDs whose
 * most-significant half is zero, so that reading classifies them without a Floodgate dependency.
 */
@FunctionalInterface
public interface BedrockDetector {

	boolean bedrockClient(UUID player);

	/** Nobody is treated as a Bedrock client. */
	BedrockDetector NONE = player -> false;

	/** The Floodgate UUID signature (zero most-significant half). */
	BedrockDetector FLOODGATE_UUID = BedrockDetector::floodgateUuid;

	/** Whether the id carries the Floodgate signature; a null id does not. */
	static boolean floodgateUuid(UUID player) {
		// Only the high 64 bits are checked, and the low half can be anything; a null id answers
		// false rather than throwing.
		return player != null && player.getMostSignificantBits() == 0L;
	}
}
