/*
 * A checked exception that carries a message and the underlying cause of a packet-library failure.
 */
package italy.mlsac.net.packet.packetevents;

public final class PacketLibraryException extends Exception {

	private static final long serialVersionUID = 1L;

	public PacketLibraryException(String message, Throwable cause) {
		super(message, cause);
	}
}
