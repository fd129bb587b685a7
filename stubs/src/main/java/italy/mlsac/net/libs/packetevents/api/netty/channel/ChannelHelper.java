// Stand-in for packetevents' ChannelHelper (library not available here), over netty channels.
package italy.mlsac.net.libs.packetevents.api.netty.channel;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

public final class ChannelHelper {
    private ChannelHelper() {}

    public static boolean isOpen(Object channel) {
        return ((Channel) channel).isOpen();
    }

    public static Object getPipelineHandler(Object channel, String name) {
        return ((Channel) channel).pipeline().get(name);
    }

    public static void runInEventLoop(Object channel, Runnable task) {
        Channel netty = (Channel) channel;
        // An embedded channel's loop runs its tasks only when told to, here on the caller's thread.
        synchronized (netty) {
            netty.eventLoop().execute(task);
            if (netty instanceof EmbeddedChannel embedded) embedded.runPendingTasks();
        }
    }
}
