package italy.mlsac.net.pipeline.rows;

/**
 * What kind of packet produced the row.
 *
 * @param rotationPresent whether the packet carried a rotation
 * @param positionPresent whether the packet carried a position
 * @param grounded whether the player was on the ground
 * @param cancelled whether the packet was cancelled
 * @param echo whether the packet was an echo
 * @param noPacket whether the row was made without a packet
 * @param yaw view yaw for the row
 * @param pitch view pitch for the row
 */
public record PacketTraits(
        boolean rotationPresent,
        boolean positionPresent,
        boolean grounded,
        boolean cancelled,
        boolean echo,
        boolean noPacket,
        float yaw,
        float pitch
) {
}
