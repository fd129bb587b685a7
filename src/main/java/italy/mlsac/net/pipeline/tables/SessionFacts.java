package italy.mlsac.net.pipeline.tables;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

/**
 * Everything a session header reports: the client, the session and
 * player, the extra notes, the times and the row counts.
 */
public record SessionFacts(String clientLabel,
                           UUID sessionKey, UUID player, String playerNick,
                           String label, String comment, List<SessionNote> notes,
                           Instant beganAt, Instant savedAt,
                           int samples, int attacks, int ticks, int hits) {

    public SessionFacts {
        // Makes an unmodifiable copy, so the caller's later changes do not reach the report. A
        // null list or a null note throws NullPointerException here.
        notes = List.copyOf(notes);
    }
}
