package italy.mlsac.net.packet.packetevents;

/** Writes each ping straight through on the calling thread. */
final class DirectPings implements PingDelivery {

    private final PingWrite write;

    DirectPings(PingWrite write) {
        this.write = write;
    }

    @Override public void deliver(Object channel, int id) {
        // There is no thread hop, so the write happens on whichever thread calls deliver.
        write.write(channel, id);
    }
}
