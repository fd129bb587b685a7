// Stand-in for packetevents' Vector3i (library not available here).
package italy.mlsac.net.libs.packetevents.api.util;

public record Vector3i(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
