/*
 * Adapts PacketEvents' channel handling to the ChannelAccess interface, passing channels around as
 * plain Objects so callers need no Netty or PacketEvents types. It looks up a player's channel,
 * tests whether it is open and whether both PacketEvents pipeline handlers are installed, and runs
 * tasks on the channel's event loop or returns that loop.
 */
package italy.mlsac.net.packet.packetevents;

import io.netty.channel.Channel;

import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.netty.channel.ChannelHelper;

import java.util.UUID;

/**
 * PacketEvents' channel mapping behind the {@link ReachableChannels} checks:
 * liveness, and whether both PacketEvents pipeline handlers are present.
 */
final class PacketEventsChannels implements ChannelAccess {

    private final PacketEventsAPI<?> api;

    PacketEventsChannels(PacketEventsAPI<?> api) {
        this.api = api;
    }

    @Override
    public Object channelOf(UUID player) {
        return api.getProtocolManager().getChannel(player);
    }

    @Override
    public boolean open(Object channel) {
        return ChannelHelper.isOpen(channel);
    }

    @Override
    public boolean injected(Object channel) {
        String encoder = PacketEvents.ENCODER_NAME;
        String decoder = PacketEvents.DECODER_NAME;
        // Both handler names must be set and both handlers found in the pipeline; one missing
        // handler is enough to report the channel as not injected.
        return encoder != null && decoder != null
                && ChannelHelper.getPipelineHandler(channel, encoder) != null
                && ChannelHelper.getPipelineHandler(channel, decoder) != null;
    }

    @Override
    public void execute(Object channel, Runnable task) {
        ChannelHelper.runInEventLoop(channel, task);
    }

    @Override
    public Object loopOf(Object channel) {
        // Unlike the other methods this casts directly to a Netty Channel, so any other object
        // throws ClassCastException.
        return ((Channel) channel).eventLoop();
    }
}
