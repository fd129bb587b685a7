package italy.mlsac.net.suppression.lag.packet;

import java.util.List;

/**
 * What the pipeline does with one inbound packet, and with the packets it
 * flushes on the way.
 *
 * @param releaseNow held packets that are to be delivered now, in arrival
 *                   order
 */
public record HoldVerdict<P>(PacketDisposition disposition, List<P> releaseNow) {

    public HoldVerdict {
        // The copy keeps later changes to the caller's list out of the verdict. List.copyOf
        // rejects a null list or null elements.
        releaseNow = List.copyOf(releaseNow);
    }

    public static <P> HoldVerdict<P> pass() {
        return new HoldVerdict<>(PacketDisposition.PASS, List.of());
    }

    /**
     * Held packets are delivered first, then the current packet is handled.
     */
    public static <P> HoldVerdict<P> passAfter(List<P> releaseNow) {
        return new HoldVerdict<>(PacketDisposition.PASS, releaseNow);
    }

    public static <P> HoldVerdict<P> hold(List<P> releaseNow) {
        return new HoldVerdict<>(PacketDisposition.HOLD, releaseNow);
    }
}
