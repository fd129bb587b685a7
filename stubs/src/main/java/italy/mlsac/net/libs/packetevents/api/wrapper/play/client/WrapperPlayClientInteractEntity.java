// Stand-in for packetevents' WrapperPlayClientInteractEntity (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.Optional;

public class WrapperPlayClientInteractEntity extends PacketWrapper<WrapperPlayClientInteractEntity> {
    private int entityId;
    private InteractAction action;
    private InteractionHand hand;
    private Vector3d location;
    private Optional<Boolean> sneaking;

    /**
     * Fields keep their defaults (0 or null) here, unlike packetevents, which reads them from the
     * packet; only the value constructor sets them.
     */
    public WrapperPlayClientInteractEntity(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientInteractEntity(int entityId, InteractAction action, InteractionHand hand,
            Vector3d location, Optional<Boolean> sneaking) {
        super(PacketType.Play.Client.INTERACT_ENTITY);
        this.entityId = entityId;
        this.action = action;
        this.hand = hand;
        this.location = location;
        this.sneaking = sneaking;
    }

    public int getEntityId() {
        return entityId;
    }

    public InteractAction getAction() {
        return action;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Vector3d getLocation() {
        return location;
    }

    public Optional<Boolean> isSneaking() {
        return sneaking;
    }

    public enum InteractAction {
        INTERACT, ATTACK, INTERACT_AT
    }
}
