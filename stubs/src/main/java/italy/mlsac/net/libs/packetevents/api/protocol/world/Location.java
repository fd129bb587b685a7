// Stand-in for packetevents' Location (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.world;

import italy.mlsac.net.libs.packetevents.api.util.Vector3d;

public record Location(double x, double y, double z, float yaw, float pitch) {
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public Vector3d getPosition() {
        return new Vector3d(x, y, z);
    }
}
