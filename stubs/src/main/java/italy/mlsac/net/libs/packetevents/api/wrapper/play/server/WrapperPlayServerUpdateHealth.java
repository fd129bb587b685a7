// Stand-in for packetevents' WrapperPlayServerUpdateHealth (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerUpdateHealth extends PacketWrapper<WrapperPlayServerUpdateHealth> {
    private float health;
    private int food;
    private float foodSaturation;

    /**
     * Nothing here reads the fields from the event, unlike packetevents.
     */
    public WrapperPlayServerUpdateHealth(PacketEvent event) {
        super(event);
    }

    public float getHealth() {
        return health;
    }

    public int getFood() {
        return food;
    }

    public float getFoodSaturation() {
        return foodSaturation;
    }
}
