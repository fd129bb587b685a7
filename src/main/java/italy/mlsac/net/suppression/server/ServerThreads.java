package italy.mlsac.net.suppression.server;

import java.util.UUID;

/** Portable execution threading: where a suspect-scoped action must run. */
public interface ServerThreads {

    /**
     * Run {@code action} on the thread that owns {@code suspectId}.
     * @param fallback the alternative to {@code action}
     */
    void onSuspectThread(UUID suspectId, Runnable action, Runnable fallback);

    /** Run {@code action} on a thread with no suspect to own. */
    void onGlobalThread(Runnable action);
}
