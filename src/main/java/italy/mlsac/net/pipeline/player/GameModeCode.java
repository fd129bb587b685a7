/*
 * Maps a game mode name to a code from 0 to 3, and returns -1 for null or any unrecognised name.
 */
package italy.mlsac.net.pipeline.player;

public final class GameModeCode {

    private GameModeCode() {
    }

    public static int of(String gameModeName) {
        if (gameModeName == null) {
            return -1;
        }
        return switch (gameModeName) {
            case "SURVIVAL" -> 0;
            case "CREATIVE" -> 1;
            case "ADVENTURE" -> 2;
            case "SPECTATOR" -> 3;
            default -> -1;
        };
    }
}
