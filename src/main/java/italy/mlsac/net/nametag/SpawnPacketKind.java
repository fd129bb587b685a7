package italy.mlsac.net.nametag;

/**
 * The packet that puts an entity in the client's world, chosen by the hosting version.
 *
 * @see GameRelease#GENERIC_LIVING_SPAWN
 */
public enum SpawnPacketKind {
    SPAWN_LIVING_ENTITY,
    SPAWN_ENTITY;

    /**
     * The packet which suits the hosting version.
     *
     * @param server the hosting version
     * @return {@link #SPAWN_ENTITY} from {@link GameRelease#GENERIC_LIVING_SPAWN} on,
     *         otherwise {@link #SPAWN_LIVING_ENTITY}
     */
    public static SpawnPacketKind forServer(final GameRelease server) {
        // Versions at or past GENERIC_LIVING_SPAWN get SPAWN_ENTITY; anything older gets
        // SPAWN_LIVING_ENTITY.
        return server.atLeast(GameRelease.GENERIC_LIVING_SPAWN) ? SPAWN_ENTITY : SPAWN_LIVING_ENTITY;
    }
}
