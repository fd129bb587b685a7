package italy.mlsac.net.pipeline.geometry;

/**
 * The current look with its reading from one look packet back.
 *
 * @param yaw current yaw
 * @param pitch current pitch
 * @param yawAtLastPacket yaw held one look packet ago; {@code NaN} when there is none
 * @param pitchAtLastPacket pitch held one look packet ago; {@code NaN} when there is none
 */
public record LookPair(double yaw, double pitch, double yawAtLastPacket, double pitchAtLastPacket) {
}
