/*
 * Entity removal packet whose number array is cloned on construction and on every read, so outside
 * code cannot alter it.
 */
package italy.mlsac.net.packet;

import java.util.UUID;

/** Entity removal. */
public record EntityDestroyPacket(UUID viewer, int[] entityNumbers) implements OutboundPacket, RewritableOutbound {

	public EntityDestroyPacket {
		entityNumbers = entityNumbers.clone();
	}

	public int[] entityNumbers() {
		return entityNumbers.clone();
	}
}
