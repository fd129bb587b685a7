package italy.mlsac.net.packet.packetevents;

import java.util.UUID;

/**
 * The server internals channel delivery needs: the channel behind a player,
 * its state, and the loop serving it.
 */
interface ChannelAccess {
    Object channelOf(UUID playerId);
    boolean open(Object channel);

    /** Whether the channel has been injected. */
    boolean injected(Object channel);

    void execute(Object channel, Runnable task);

    /** The identity of the loop serving a channel, for grouping work per loop. */
    Object loopOf(Object channel);

}
