package italy.mlsac.net.packet;

import java.util.UUID;

/** A reset of what a viewer sees, and why it happened. */
public record ViewResetPacket(UUID viewer, ResetCause cause) implements OutboundPacket {}
