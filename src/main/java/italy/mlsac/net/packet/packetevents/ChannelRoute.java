package italy.mlsac.net.packet.packetevents;

/** The channel last known for a player. */
final class ChannelRoute {

    /**
     * Volatile, so a channel set on one thread is seen by readers on other threads.
     */
    private volatile Object channel;

    Object channel() {
        return this.channel;
    }

    void channel(Object known) {
        this.channel = known;
    }
}
