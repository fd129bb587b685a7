package italy.mlsac.net.scoring;

import java.util.UUID;

/**
 * One processed verdict, as the {@link CheckObserver} sees it: the level
 * the buffer reached and whether this answer flagged the player.
 */
public record CheckOutcome(UUID player, String playerNick,
                           ScreenedVerdict verdict, double buffer,
                           boolean flagged) {
}
