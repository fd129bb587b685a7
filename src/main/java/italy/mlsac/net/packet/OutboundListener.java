/*
 * Callback that receives the context of each outbound packet of one type.
 */
package italy.mlsac.net.packet;

@FunctionalInterface
public interface OutboundListener<P extends OutboundPacket> {

    void on(OutboundContext<P> context);
}
