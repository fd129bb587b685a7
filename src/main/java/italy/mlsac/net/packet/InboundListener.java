/*
 * Callback that receives the context of each inbound packet of one type.
 */
package italy.mlsac.net.packet;

@FunctionalInterface
public interface InboundListener<P extends InboundPacket> {

    void on(InboundContext<P> context);
}
