package italy.mlsac.net.punishment;

import java.util.Optional;
import java.util.UUID;

/**
 * The ladder's seam onto the platform for the three command flavours.
 */
public interface PenaltyDispatch {

    /** Raw console command, already passed by the admission seam. */
    void console(String command);

    /** Staff-only broadcast of the resolved notice message. */
    void staffNotice(String message);

    /**
     * Animated punishment with the resolved command. {@code animationId}, when present, selects
     * the animation by id.
     */
    void animated(UUID player, String resolvedCommand, Optional<String> animationId);
}
