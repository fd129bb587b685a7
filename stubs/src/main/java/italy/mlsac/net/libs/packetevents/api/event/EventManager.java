// Stand-in for packetevents' EventManager (library not available here): calls the registered
// listeners from LOWEST to MONITOR priority.
package italy.mlsac.net.libs.packetevents.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListener listener, PacketListenerPriority priority) {
        return registerListener(new PacketListenerCommon(priority) {
            @Override public void onPacketReceive(PacketReceiveEvent event) {
                listener.onPacketReceive(event);
            }

            @Override public void onPacketSend(PacketSendEvent event) {
                listener.onPacketSend(event);
            }
        });
    }

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }

    public void unregisterAllListeners() {
        listeners.clear();
    }

    public void callEvent(PacketEvent event) {
        for (PacketListenerPriority priority : PacketListenerPriority.values()) {
            for (PacketListenerCommon listener : listeners) {
                if (listener.getPriority() != priority) continue;
                try {
                    // Any event other than a receive event is cast to a send event, and a failed
                    // cast is caught and printed below.
                    if (event instanceof PacketReceiveEvent receive) listener.onPacketReceive(receive);
                    else listener.onPacketSend((PacketSendEvent) event);
                } catch (RuntimeException failure) {
                    System.err.println("[packets] listener failed on " + event.getPacketType() + ": " + failure);
                }
            }
        }
    }
}
