package italy.mlsac.net.suppression.lag.packet;

/**
 * What happens to a held packet that is discarded instead of released.
 */
@FunctionalInterface
public interface HeldDisposal<P> {

    /**
     * Called once per discarded packet, in arrival order, after the queue has been emptied.
     */
    void dispose(P packet);

    /** Drops the packet without doing anything else. */
    static <P> HeldDisposal<P> forgetting() {
        return packet -> {
        };
    }
}
