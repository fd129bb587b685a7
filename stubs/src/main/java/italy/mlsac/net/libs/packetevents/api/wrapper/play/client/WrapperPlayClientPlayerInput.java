// Stand-in for packetevents' WrapperPlayClientPlayerInput (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPlayerInput extends PacketWrapper<WrapperPlayClientPlayerInput> {
    private boolean forward;
    private boolean backward;
    private boolean left;
    private boolean right;
    private boolean jump;
    private boolean shift;
    private boolean sprint;

    public WrapperPlayClientPlayerInput(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientPlayerInput(boolean forward, boolean backward, boolean left, boolean right,
            boolean jump, boolean shift, boolean sprint) {
        super(PacketType.Play.Client.PLAYER_INPUT);
        this.forward = forward;
        this.backward = backward;
        this.left = left;
        this.right = right;
        this.jump = jump;
        this.shift = shift;
        this.sprint = sprint;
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
