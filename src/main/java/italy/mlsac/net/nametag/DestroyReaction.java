package italy.mlsac.net.nametag;

import java.util.List;

/**
 * What the viewer thread must do about a server {@code DESTROY_ENTITIES} that also removes tag
 * entities.
 *
 * @param idsToAppend entity numbers to append to the packet in flight
 * @param packetsAfter packets to send right behind it
 */
public record DestroyReaction(List<Integer> idsToAppend, List<NametagPacket> packetsAfter) {

    public DestroyReaction {
        idsToAppend = List.copyOf(idsToAppend);
        packetsAfter = List.copyOf(packetsAfter);
    }

    /** Nothing to append and nothing to send. */
    public static DestroyReaction none() {
        return new DestroyReaction(List.of(), List.of());
    }

    /** Whether the packet in flight must be rewritten with the appended ids. */
    public boolean rewritesPacket() {
        return !idsToAppend.isEmpty();
    }
}
