// Stand-in for packetevents' ServerVersion (library not available here): the stand-in server runs 1.21.4.
package italy.mlsac.net.libs.packetevents.api.manager.server;

import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;

public enum ServerVersion {
    V_1_21_4, ERROR;

    public String getReleaseName() {
        return toClientVersion().getReleaseName();
    }

    public ClientVersion toClientVersion() {
        return ClientVersion.valueOf(name());
    }
}
