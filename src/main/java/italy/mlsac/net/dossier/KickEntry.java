/*
 * One kick-list row, with the player's kick and ban counts.
 */
package italy.mlsac.net.dossier;

public record KickEntry(String player, long at, String action, String model, double probability, int kicks, int bans) {
}
