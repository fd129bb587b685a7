package italy.mlsac.net.packet;

/**
 * Handed to each inbound listener for a single packet.
 */
public interface InboundContext<P extends InboundPacket> {

    P packet();

    boolean cancelled();

    void cancel();

    /** Takes the packet out of stream order, to be replayed or discarded later. */
    HeldPacket hold();
}
