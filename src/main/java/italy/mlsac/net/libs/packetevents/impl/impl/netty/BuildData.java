/*
 * Holds one name string, set once at construction and read back through getName.
 */
package italy.mlsac.net.libs.packetevents.impl.impl.netty;

public class BuildData {

    private final String name;

    public BuildData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
