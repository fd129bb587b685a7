// Stand-in for packetevents' Vector3d (library not available here).
package italy.mlsac.net.libs.packetevents.api.util;

public record Vector3d(double x, double y, double z) {
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
