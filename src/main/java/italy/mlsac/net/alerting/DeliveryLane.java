package italy.mlsac.net.alerting;

import java.util.UUID;

/**
 * Where alert deliveries run.
 */
public interface DeliveryLane {

    /** Run {@code delivery} on the player's own thread. */
    void onPlayerThread(UUID player, Runnable delivery);

    /** Run {@code delivery} on the server's main thread. */
    void onMainThread(Runnable delivery);
}
