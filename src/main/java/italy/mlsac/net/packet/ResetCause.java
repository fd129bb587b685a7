package italy.mlsac.net.packet;

/** Causes of a reset of a player's client view. */
public enum ResetCause {RESPAWN, JOIN_GAME, CONFIGURATION_START}
