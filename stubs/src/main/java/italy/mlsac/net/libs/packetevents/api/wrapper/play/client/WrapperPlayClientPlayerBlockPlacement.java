// Stand-in for packetevents' WrapperPlayClientPlayerBlockPlacement (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.util.Vector3f;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.Optional;

public class WrapperPlayClientPlayerBlockPlacement extends PacketWrapper<WrapperPlayClientPlayerBlockPlacement> {
    private InteractionHand hand;
    private Vector3i blockPosition;
    private int faceId;
    private Vector3f cursorPosition;
    private Optional<Boolean> insideBlock;
    private Optional<Boolean> worldBorderHit;
    private int sequence;

    /**
     * Fields keep their defaults (null or 0) here, unlike packetevents, which reads them from the
     * packet; only the value constructor fills them.
     */
    public WrapperPlayClientPlayerBlockPlacement(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientPlayerBlockPlacement(InteractionHand hand, Vector3i blockPosition, int faceId,
            Vector3f cursorPosition, Optional<Boolean> insideBlock, Optional<Boolean> worldBorderHit,
            int sequence) {
        super(PacketType.Play.Client.PLAYER_BLOCK_PLACEMENT);
        this.hand = hand;
        this.blockPosition = blockPosition;
        this.faceId = faceId;
        this.cursorPosition = cursorPosition;
        this.insideBlock = insideBlock;
        this.worldBorderHit = worldBorderHit;
        this.sequence = sequence;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public int getFaceId() {
        return faceId;
    }

    public Vector3f getCursorPosition() {
        return cursorPosition;
    }

    public Optional<Boolean> getInsideBlock() {
        return insideBlock;
    }

    public Optional<Boolean> getWorldBorderHit() {
        return worldBorderHit;
    }

    public int getSequence() {
        return sequence;
    }
}
