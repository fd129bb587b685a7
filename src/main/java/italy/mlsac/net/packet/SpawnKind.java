package italy.mlsac.net.packet;

/** Broad kind of a spawned entity. */
public enum SpawnKind {PLAYER, LIVING, GENERIC}
