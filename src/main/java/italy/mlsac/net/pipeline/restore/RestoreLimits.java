/*
 * Holds the on switch, the player cap and the byte cap. OFF disables restore.
 */
package italy.mlsac.net.pipeline.restore;

public record RestoreLimits(boolean enabled, int maxPlayers, long maxBytes) {

    public static final RestoreLimits OFF = new RestoreLimits(false, 0, 0L);
}
