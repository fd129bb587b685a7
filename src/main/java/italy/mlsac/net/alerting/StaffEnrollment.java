/*
 * Keeps the alert, monitor and crystal-monitor subscriber sets in step with players joining and
 * leaving. A join only ever adds to the alert set, and only after the join delay; leaving removes
 * the player from all three sets, which also drops their toggle stamps.
 */
package italy.mlsac.net.alerting;

import java.util.UUID;

/// Brings staff members into the alert list when they connect and drops them when they leave. The staff check runs once a short
/// join delay ([#JOIN_DELAY_TICKS]) has elapsed.
public final class StaffEnrollment {

    public static final long JOIN_DELAY_TICKS = 20L;
    private final SubscriberSet alertSubscribers;
    private final SubscriberSet monitorSubscribers;
    private final SubscriberSet crystalMonitorSubscribers;
    private final StaffRoster staff;

    public StaffEnrollment(SubscriberSet alertSubscribers, SubscriberSet monitorSubscribers, StaffRoster staff) {
        // This constructor makes a fresh crystal-monitor set that no other object holds.
        this(alertSubscribers, monitorSubscribers, new SubscriberSet(), staff);
    }

    public StaffEnrollment(
            SubscriberSet alertSubscribers,
            SubscriberSet monitorSubscribers,
            SubscriberSet crystalMonitorSubscribers,
            StaffRoster staff
    ) {
        this.alertSubscribers = alertSubscribers;
        this.monitorSubscribers = monitorSubscribers;
        this.crystalMonitorSubscribers = crystalMonitorSubscribers;
        this.staff = staff;
    }

    /**
     * The player is looked up again when the delay ends, so someone who left or is not flagged
     * staff is not added; operators without the staff flag are not enrolled here.
     */
    public void joinDelayElapsed(UUID player) {
        staff.find(player)
                .filter(StaffMember::online)
                .filter(StaffMember::staff)
                .ifPresent(member -> alertSubscribers.add(member.id()));
    }

    public void left(UUID player) {
        alertSubscribers.remove(player);
        monitorSubscribers.remove(player);
        crystalMonitorSubscribers.remove(player);
    }
}
