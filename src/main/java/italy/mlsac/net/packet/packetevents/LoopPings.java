/*
 * Hands each ping to the channel's network thread as its own task, so the write runs there rather
 * than on the caller.
 */
package italy.mlsac.net.packet.packetevents;

/** Submits one task per ping to the channel's network thread. */
final class LoopPings implements PingDelivery {

    private final ReachableChannels channels;
    private final PingWrite write;

    LoopPings(ReachableChannels channels, PingWrite write) {
        this.channels = channels;
        this.write = write;
    }

    @Override public void deliver(Object channel, int id) {
        this.channels.submit(channel, "handing a transaction ping to a player's network thread",
            () -> this.write.write(channel, id));
    }
}
