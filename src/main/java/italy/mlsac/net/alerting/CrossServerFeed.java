package italy.mlsac.net.alerting;

import italy.mlsac.net.logbook.Logbook;

/**
 * Turns inter-server events into staff-facing alert lines. Each line is
 * formatted once, delivered to every online staff member on their own thread
 * (with their status re-checked there), and echoed to the console as plain
 * text.
 *
 * <p>Repeated event ids are dropped through {@link RecentEventIds}.
 */
public final class CrossServerFeed {

    /** Number of recent event ids remembered for deduplication. */
    static final int REMEMBERED_IDS = 2048;

    private final AlertTexts texts;
    private final ModelNames models;
    private final StaffRoster staff;
    private final DeliveryLane lane;
    private final Logbook log;
    private final RecentEventIds seen = new RecentEventIds(REMEMBERED_IDS);

    public CrossServerFeed(AlertTexts texts, ModelNames models, StaffRoster staff, DeliveryLane lane, Logbook log) {
        this.texts = texts;
        this.models = models;
        this.staff = staff;
        this.lane = lane;
        this.log = log;
    }

    /** Announce one arrival unless it is a duplicate delivery. */
    public void receive(RemoteEvent event) {
        // The duplicate check runs before parsing, so an id is used up even when its first copy
        // turned out to be a report.
        if (seen.firstSighting(event.eventId())) {
            RemoteServerFlag.from(event).ifPresent(this::announce);
        }
    }

    private void announce(RemoteServerFlag alert) {
        // Formatted once and shared by every recipient and by the console echo.
        String line = texts.crossServer(alert, models.displayName(alert.model()));
        staff.online().forEach(member ->
                // Re-fetched on the player's own thread before sending.
                lane.onPlayerThread(member.id(), () -> deliver(member, line)));
        // The console copy is written at info level whether or not any staff are online.
        lane.onMainThread(() -> log.info(texts.strip(line)));
    }

    private void deliver(StaffMember member, String line) {
        // The roster entry captured at scheduling time may be stale, so the member must still be
        // online and staff or op.
        staff.find(member.id()).filter(StaffMember::online).filter(StaffMember::staffOrOp)
                .ifPresent(target -> target.send(line));
    }
}
