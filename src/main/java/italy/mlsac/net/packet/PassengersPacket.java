/*
 * Passengers of a mount for one viewer; the array is cloned on construction and on each read, so
 * outside code cannot change it.
 */
package italy.mlsac.net.packet;

import java.util.UUID;

/** Entity mounting. */
public record PassengersPacket(UUID viewer, int mountNumber, int[] passengers)
        implements OutboundPacket, RewritableOutbound {

    public PassengersPacket {
        passengers = passengers.clone();
    }

    public int[] passengers() {
        return passengers.clone();
    }
}
