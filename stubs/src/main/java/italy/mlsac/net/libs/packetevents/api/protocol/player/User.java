// Stand-in for packetevents' User (library not available here): one connected player.
package italy.mlsac.net.libs.packetevents.api.protocol.player;

import java.util.UUID;

public class User {
    private final UUID uuid;
    private final String name;
    private final ClientVersion version;
    private final Object channel;

    public User(UUID uuid, String name, ClientVersion version, Object channel) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.channel = channel;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public ClientVersion getClientVersion() {
        return version;
    }

    public Object getChannel() {
        return channel;
    }

    /** Packets reach the simulated client as soon as they are written, so nothing waits for a flush. */
    public void flushPackets() {}
}
