/*
 * Gives a packet event's own timestamp, falling back to System.nanoTime when that stamp is zero or
 * negative.
 */
package italy.mlsac.net.crystal.listen;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;

final class PacketClock {

    private PacketClock() {}

    static long nanos(PacketEvent event) {
        long stamp = event.getTimestamp();
        return stamp > 0 ? stamp : System.nanoTime();
    }
}
