package italy.mlsac.net.menu;

import java.util.UUID;
import java.util.function.Predicate;

/** Resolves where a suspect stands at click time. */
public interface SuspectPresence {

    /** Whether the suspect is still on this server. */
    boolean online(UUID suspect);

    /** The colored line to send to a viewer clicking a player who left. */
    String offlineNotice();

    /** Wraps an online test and a fixed notice. */
    static SuspectPresence of(Predicate<UUID> online, String offlineNotice) {
        // The predicate runs on every call. The notice is fixed at creation.
        return new SuspectPresence() {
            @Override public boolean online(UUID suspect) {
                return online.test(suspect);
            }

            @Override public String offlineNotice() {
                return offlineNotice;
            }
        };
    }
}
