// Stand-in for packetevents' ItemType (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.item.type;

public record ItemType(String name) {
    public String getName() {
        return name;
    }
}
