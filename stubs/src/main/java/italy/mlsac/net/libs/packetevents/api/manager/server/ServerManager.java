// Stand-in for packetevents' ServerManager (library not available here).
package italy.mlsac.net.libs.packetevents.api.manager.server;

public interface ServerManager {
    ServerVersion getVersion();
}
