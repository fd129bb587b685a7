package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.AnimationDirector;
import italy.mlsac.net.packet.InboundContext;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PlayerActionPacket;
import italy.mlsac.net.packet.Registration;

import java.util.Optional;

/**
 * Holds a single registration for the {@link PlayerActionPacket} inbound stream, dropping every
 * action a player sends while they are being animated. The same instance can be listened to and
 * deafened any number of times, and it holds at most one registration.
 */
public final class IncomingActionShield {

    private final AnimationDirector animations;
    /**
     * Empty means not registered. It is only read or changed under this object's lock.
     */
    private Optional<Registration> registration = Optional.empty();

    public IncomingActionShield(AnimationDirector animations) {
        this.animations = animations;
    }

    public synchronized void listen(PacketLayer packets) {
        // A second listen is a no-op, so there is never more than one registration.
        if (registration.isEmpty()) {
            registration = Optional.of(packets.onInbound(
                    PlayerActionPacket.class, ListenerOrder.NORMAL, this::seen));
        }
    }

    public synchronized void deafen() {
        // Deafening while not listening does nothing.
        registration.ifPresent(Registration::unregister);
        registration = Optional.empty();
    }

    /**
     * Every action type is cancelled while animating, not just some kinds.
     */
    void seen(InboundContext<PlayerActionPacket> context) {
        if (animations.animating(context.packet().player())) {
            context.cancel();
        }
    }
}
