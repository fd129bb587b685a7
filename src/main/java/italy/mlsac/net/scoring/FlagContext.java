package italy.mlsac.net.scoring;

import java.util.Objects;
import java.util.UUID;

/**
 * Everything a flag touches: the player, the nick, the offence level, the
 * probability that tripped it, the buffer when the flag was processed and
 * the origin of the verdict.
 */
public record FlagContext(UUID player, String playerNick, int offenceLevel,
                          double probability, double buffer,
                          VerdictOrigin origin) {

    /** A flag from a model answer. */
    public FlagContext(UUID player, String playerNick, int offenceLevel,
                       double probability, double buffer) {
        // Flags built without an origin count as model answers.
        this(player, playerNick, offenceLevel, probability, buffer,
                VerdictOrigin.MODEL_ANSWER);
    }

    /** The origin is required. */
    public FlagContext {
        // A null origin throws NullPointerException at construction.
        Objects.requireNonNull(origin, "origin");
    }
}
