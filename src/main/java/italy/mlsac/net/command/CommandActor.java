package italy.mlsac.net.command;

import java.util.Optional;
import java.util.UUID;

/**
 * Command-facing caller.
 *
 * <p>The command router speaks only in this abstraction, so it stays part of the portable
 * core: a bootstrap adapter supplies one implementation backed by the platform sender, and
 * a test can hand the router a scripted one.
 */
public interface CommandActor {

    /** Display name of the caller. */
    String name();

    /** Empty for non-player callers (the console). */
    Optional<UUID> actorUuid();

    /** Whether the caller holds the given permission node. */
    boolean hasPermission(String permission);

    boolean op();

    /**
     * Delivers one line to the caller.
     *
     * <p>The router does not schedule; the adapter decides how the line is delivered.
     */
    void send(String message);

    default boolean isPlayer() {
        // A caller counts as a player exactly when it has a UUID. VerbGate relies on this to
        // refuse the console for player-only verbs.
        return actorUuid().isPresent();
    }
}
