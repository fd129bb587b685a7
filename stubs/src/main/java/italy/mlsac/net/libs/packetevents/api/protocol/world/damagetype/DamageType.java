// Stand-in for packetevents' DamageType (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.world.damagetype;

public record DamageType(String name) {
    public String getName() {
        return name;
    }
}
