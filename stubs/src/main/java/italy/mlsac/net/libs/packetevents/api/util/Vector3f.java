// Stand-in for packetevents' Vector3f (library not available here).
package italy.mlsac.net.libs.packetevents.api.util;

public record Vector3f(float x, float y, float z) {
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
