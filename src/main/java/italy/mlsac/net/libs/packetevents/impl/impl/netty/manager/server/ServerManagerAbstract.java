/*
 * Keeps getVersion abstract so each concrete server manager must supply its own version.
 */
package italy.mlsac.net.libs.packetevents.impl.impl.netty.manager.server;

import italy.mlsac.net.libs.packetevents.api.manager.server.ServerManager;
import italy.mlsac.net.libs.packetevents.api.manager.server.ServerVersion;

public abstract class ServerManagerAbstract implements ServerManager {

    @Override
    public abstract ServerVersion getVersion();
}
