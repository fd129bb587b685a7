// Stand-in for packetevents' WrapperPlayClientPlayerInput (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPlayerInput extends PacketWrapper<WrapperPlayClientPlayerInput> {
    private boolean forward;
    private boolean backward;
    private boolean left;
    private boolean right;
    private boolean jump;
    private boolean shift;
    private boolean sprint;

    /**
     * Every flag stays false here, while packetevents reads them from the packet.
     */
    public WrapperPlayClientPlayerInput(PacketEvent event) {
        super(event);
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isBackward() {
        return backward;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isJump() {
        return jump;
    }

    public boolean isShift() {
        return shift;
    }

    public boolean isSprint() {
        return sprint;
    }
}
