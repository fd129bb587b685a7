// Stand-in for packetevents' PacketEvent (library not available here): one packet of one user on
// its way through the listeners. The packet is plain data; it also stands for the event's buffer.
package italy.mlsac.net.libs.packetevents.api.event;

import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.libs.packetevents.api.manager.server.ServerVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.ArrayList;
import java.util.List;

public abstract class PacketEvent {
    private final long timestamp = System.nanoTime();
    private final User user;
    private final Object player;
    private final PacketWrapper<?> packet;
    private final List<Runnable> postTasks = new ArrayList<>();
    private PacketWrapper<?> lastUsedWrapper;
    private boolean cancelled;
    private boolean reEncode;

    protected PacketEvent(User user, Object player, PacketWrapper<?> packet) {
        this.user = user;
        this.player = player;
        this.packet = packet;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }

    public Object getChannel() {
        return user.getChannel();
    }

    public PacketTypeCommon getPacketType() {
        return packet.getPacketType();
    }

    public ServerVersion getServerVersion() {
        return PacketEvents.getAPI().getServerManager().getVersion();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public List<Runnable> getPostTasks() {
        return postTasks;
    }

    public void markForReEncode(boolean reEncode) {
        this.reEncode = reEncode;
    }

    public void setLastUsedWrapper(PacketWrapper<?> wrapper) {
        lastUsedWrapper = wrapper;
    }

    /** The packet as it leaves the listeners: the last wrapper read from the event when re-encoding was asked for. */
    public PacketWrapper<?> packet() {
        return reEncode && lastUsedWrapper != null ? lastUsedWrapper : packet;
    }

    public Object getByteBuf() {
        return packet;
    }

    public Object getFullBufferClone() {
        return packet();
    }
}
