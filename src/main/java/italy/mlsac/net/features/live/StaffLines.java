package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.SubscriberBroadcast;
import italy.mlsac.net.alerting.SubscriberSet;
import italy.mlsac.net.punishment.StaffNotices;
import italy.mlsac.net.staff.StaffChannel;

/**
 * The two legs of the staff broadcast: lines sent quietly to alert
 * subscribers, and lines sent to all staff.
 */
public final class StaffLines implements StaffChannel {

    private final SubscriberBroadcast broadcast;
    private final SubscriberSet alertSubscribers;
    private final StaffNotices staff;

    public StaffLines(SubscriberBroadcast broadcast, SubscriberSet alertSubscribers, StaffNotices staff) {
        this.broadcast = broadcast;
        this.alertSubscribers = alertSubscribers;
        this.staff = staff;
    }

    @Override
    public void toAlertSubscribers(String coloredLine) {
        // Each leg is a separate send. Nothing here keeps a player who is in both sets from
        // getting the line twice.
        broadcast.quietly(alertSubscribers, coloredLine);
    }

    @Override
    public void toAllStaff(String coloredLine) {
        staff.toAllStaff(coloredLine);
    }
}
