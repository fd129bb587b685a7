package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.ModelChoice;

import java.util.Objects;
import java.util.UUID;

/**
 * A legacy model's check of a player was observed.
 *
 * @param player the player the check was about
 * @param playerNick that player's nickname
 * @param model the legacy model that answered: {@link ModelChoice#PRO} or {@link ModelChoice#MINI};
 *        any other choice is rejected
 * @param probability the probability the model reported
 * @param buffer the check's buffer level
 * @param flagged whether the check flagged the player
 */
public record LegacyCheckObserved(
        UUID player,
        String playerNick,
        ModelChoice model,
        double probability,
        double buffer,
        boolean flagged) {

    public LegacyCheckObserved {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(playerNick, "playerNick");
        if (model != ModelChoice.PRO && model != ModelChoice.MINI) {
            throw new IllegalArgumentException("Only Pro and Mini checks are observed, not " + model);
        }
    }
}
