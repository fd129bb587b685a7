package italy.mlsac.net.suppression.server;

import java.util.UUID;

/** Portable connection and the plugin's no-effects state. */
public interface SuspectStatus {

    /**
     * True while the suspect is connected; this says nothing about effectsPaused.
     */
    boolean online(UUID suspectId);

    /** True while the plugin's own no-effects state holds for the suspect. */
    boolean effectsPaused(UUID suspectId);
}
