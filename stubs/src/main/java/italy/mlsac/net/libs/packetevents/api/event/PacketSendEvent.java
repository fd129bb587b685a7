// Stand-in for packetevents' PacketSendEvent (library not available here).
package italy.mlsac.net.libs.packetevents.api.event;

import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.ArrayList;
import java.util.List;

public class PacketSendEvent extends PacketEvent {
    private final List<Runnable> tasksAfterSend = new ArrayList<>();

    public PacketSendEvent(User user, Object player, PacketWrapper<?> packet) {
        super(user, player, packet);
    }

    public List<Runnable> getTasksAfterSend() {
        return tasksAfterSend;
    }
}
