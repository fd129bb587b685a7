package italy.mlsac.net.packet;

public interface OutboundContext<P extends OutboundPacket> {

    P packet();

    boolean cancelled();

    void cancel();

    /**
     * Replaces the outgoing packet with another packet of the same type.
     */
    void replace(P replacement);

    /** Runs the task after the packet is sent. */
    void afterSend(Runnable task);
}
