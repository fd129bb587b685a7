/*
 * Handle that PacketLayer returns for each listener registration; unregister() undoes it.
 */
package italy.mlsac.net.packet;

@FunctionalInterface
public interface Registration {

    void unregister();
}
