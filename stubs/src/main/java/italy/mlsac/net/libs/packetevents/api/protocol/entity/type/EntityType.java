// Stand-in for packetevents' EntityType (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.entity.type;

public record EntityType(String name) {
    public String getName() {
        return name;
    }
}
