package italy.mlsac.net.suppression.lag.packet;

/** What the pipeline does with an inbound packet while a delay lag is active. */
public enum PacketDisposition {
    /** Handle it now, in arrival order. */
    PASS,
    /** Swallow it and redeliver it when its hold elapses. */
    HOLD
}
