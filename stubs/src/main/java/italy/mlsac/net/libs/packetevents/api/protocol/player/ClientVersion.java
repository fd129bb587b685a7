// Stand-in for packetevents' ClientVersion (library not available here): the releases the plug-in
// names, plus the stand-in server's own, with their protocol numbers.
package italy.mlsac.net.libs.packetevents.api.protocol.player;

public enum ClientVersion {
    V_1_9(107), V_1_14(477), V_1_16(735), V_1_17(755), V_1_17_1(756), V_1_19(759), V_1_21(767),
    V_1_21_2(768), V_1_21_4(769), V_1_21_9(773), UNKNOWN(-1);

    private final int protocol;

    ClientVersion(int protocol) {
        this.protocol = protocol;
    }

    public static ClientVersion getLatest() {
        return V_1_21_9;
    }

    public int getProtocolVersion() {
        return protocol;
    }

    public boolean isRelease() {
        return this != UNKNOWN;
    }

    public String getReleaseName() {
        return name().substring(2).replace('_', '.');
    }

    public boolean isNewerThanOrEquals(ClientVersion other) {
        return protocol >= other.protocol;
    }

    public boolean isOlderThan(ClientVersion other) {
        return protocol < other.protocol;
    }
}
