package italy.mlsac.net.alerting;

import java.util.UUID;

/// A staff-side player as the alert fan-out sees them.
public interface StaffMember {

    UUID id();

    String name();

    boolean online();

    boolean staff();

    boolean operator();

    void send(String message);

    void playSound(String sound, float volume, float pitch);

    /// Whether this player gets an alert: operators and staff.
    default boolean staffOrOp() {
        // Either flag is enough. This is the last check before a text line is sent.
        return operator() || staff();
    }
}
