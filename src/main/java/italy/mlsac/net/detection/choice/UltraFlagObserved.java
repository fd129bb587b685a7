package italy.mlsac.net.detection.choice;

import java.util.Objects;
import java.util.UUID;

/**
 * The Ultra model was observed flagging a player.
 *
 * @param player the flagged player
 * @param playerNick that player's nickname
 */
public record UltraFlagObserved(UUID player, String playerNick) {

    public UltraFlagObserved {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(playerNick, "playerNick");
    }
}
