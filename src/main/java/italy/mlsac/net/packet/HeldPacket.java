package italy.mlsac.net.packet;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** An inbound packet held back, to be settled once by replay or discard. */
public final class HeldPacket {
    private final UUID player;
    private final Object payload;
    /** Compare-and-set gate ensuring a held packet is settled only once. */
    private final AtomicBoolean settled = new AtomicBoolean();

    public HeldPacket(UUID player, Object payload) {
        this.player = Objects.requireNonNull(player, "player");
        this.payload = Objects.requireNonNull(payload, "payload");
    }

    public UUID player() {
        return player;
    }

    public Object payload() {
        return payload;
    }

    /**
     * Returns true only for the first caller. Every later call gets false, so only one settlement
     * can act on the packet.
     */
    public boolean settle() {
        return settled.compareAndSet(false, true);
    }

    public boolean settled() {
        return settled.get();
    }
}
