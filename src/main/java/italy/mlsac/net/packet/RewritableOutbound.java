package italy.mlsac.net.packet;

/** Marks server-to-client packets that may be rewritten on their way out. */
public interface RewritableOutbound {}
