// Stand-in for packetevents' PacketEventsAPI (library not available here); T is the host plug-in type.
package italy.mlsac.net.libs.packetevents.api;

import italy.mlsac.net.libs.packetevents.api.event.EventManager;
import italy.mlsac.net.libs.packetevents.api.manager.protocol.ProtocolManager;
import italy.mlsac.net.libs.packetevents.api.manager.server.ServerManager;
import italy.mlsac.net.libs.packetevents.api.manager.server.ServerVersion;

public class PacketEventsAPI<T> {
    private final EventManager events = new EventManager();
    private final ProtocolManager protocol = new ProtocolManager();
    private boolean loaded, initialized, terminated;

    /**
     * Only sets a flag here, unlike packetevents, whose load sets up the library.
     */
    public void load() {
        loaded = true;
    }

    public void init() {
        initialized = true;
    }

    public void terminate() {
        events.unregisterAllListeners();
        initialized = false;
        terminated = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public EventManager getEventManager() {
        return events;
    }

    public ProtocolManager getProtocolManager() {
        return protocol;
    }

    public ServerManager getServerManager() {
        // Fixed at 1.21.4 here, while packetevents detects the running server's version.
        return () -> ServerVersion.V_1_21_4;
    }

    public String getVersion() {
        return "stand-in";
    }
}
