package italy.mlsac.net.guard;

import java.util.Optional;

/**
 * Resolves a command label to the root and owner the server has registered for it.
 */
public interface CommandRoots {

    /** No roots at all; resolves nothing. */
    CommandRoots NONE = label -> Optional.empty();

    /**
     * Empty when the label names no registered command.
     */
    Optional<RootOwner> resolve(String label);
}
