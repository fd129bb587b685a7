package italy.mlsac.net.suppression.lag.packet;

/** How an inbound packet reaches the lag layer. */
public enum PacketState {
    /** Untouched by other plugins: eligible for lag. */
    LIVE,
    /** Cancelled upstream: passed straight through, untouched. */
    CANCELLED_BY_OTHERS
}
