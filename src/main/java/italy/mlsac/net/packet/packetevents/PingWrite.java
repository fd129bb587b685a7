/*
 * A callback that writes one ping with the given id to a channel.
 */
package italy.mlsac.net.packet.packetevents;

@FunctionalInterface
interface PingWrite {

	void write(Object channel, int id);
}
