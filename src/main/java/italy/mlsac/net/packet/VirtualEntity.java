package italy.mlsac.net.packet;

import java.util.UUID;

/** A client-side entity: its number, identity, type and position. */
public record VirtualEntity(int entityNumber, UUID uuid, VirtualEntityType type, double x, double y, double z) {}
