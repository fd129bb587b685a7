// Stand-in for packetevents' WrapperPlayClientEntityAction (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientEntityAction extends PacketWrapper<WrapperPlayClientEntityAction> {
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

    /** No simulated client sends an entity action, so no action is named here. */
    public enum Action {
    }
}
