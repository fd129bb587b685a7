// Stand-in for packetevents' WrapperPlayClientEntityAction (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientEntityAction extends PacketWrapper<WrapperPlayClientEntityAction> {
    private int entityId;
    private Action action;
    private int jumpBoost;

    public WrapperPlayClientEntityAction(PacketEvent event) {
        super(event);
    }

    public Action getAction() {
        return action;
    }

    public int getJumpBoost() {
        return jumpBoost;
    }

    public enum Action {
        START_SNEAKING, STOP_SNEAKING, LEAVE_BED, START_SPRINTING, STOP_SPRINTING, START_JUMPING_WITH_HORSE,
        STOP_JUMPING_WITH_HORSE, OPEN_HORSE_INVENTORY, START_FLYING_WITH_ELYTRA
    }
}
