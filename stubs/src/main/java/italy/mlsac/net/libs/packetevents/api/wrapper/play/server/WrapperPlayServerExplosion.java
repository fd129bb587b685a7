// Stand-in for packetevents' WrapperPlayServerExplosion (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerExplosion extends PacketWrapper<WrapperPlayServerExplosion> {
    private Vector3d position;
    private float strength;
    private int blockCount;
    private Vector3d knockback;

    public WrapperPlayServerExplosion(PacketEvent event) {
        super(event);
    }

    public Vector3d getPosition() {
        return position;
    }

    public float getStrength() {
        return strength;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public Vector3d getKnockback() {
        return knockback;
    }
}
