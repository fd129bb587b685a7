package italy.mlsac.net.packet.packetevents;

/**
 * How ping packets reach the wire.
 */
interface PingDelivery {

	/**
	 * Sends one ping id on the channel. openBurst and closeBurst surround a group of pings and do
	 * nothing by default.
	 */
	void deliver(Object channel, int id);

	default void openBurst() {}

	default void closeBurst() {}
}
