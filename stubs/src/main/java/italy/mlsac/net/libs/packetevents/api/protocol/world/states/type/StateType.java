// Stand-in for packetevents' StateType (library not available here): a block type.
package italy.mlsac.net.libs.packetevents.api.protocol.world.states.type;

public record StateType(String name, boolean solid) {
    public String getName() {
        return name;
    }

    public boolean isAir() {
        return name.endsWith("air");
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isBlocking() {
        return solid;
    }
}
