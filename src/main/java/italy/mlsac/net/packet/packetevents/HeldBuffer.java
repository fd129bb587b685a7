package italy.mlsac.net.packet.packetevents;

/** A buffer paired with the channel it belongs to. */
record HeldBuffer(Object channel, Object buffer) {}
