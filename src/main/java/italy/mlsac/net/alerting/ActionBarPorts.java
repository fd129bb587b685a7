package italy.mlsac.net.alerting;

import italy.mlsac.net.scoring.SuspectSnapshot;

import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The seam the tracking loop needs; the live bridge fills it. */
public interface ActionBarPorts {

    /** Ticks between hotbar refreshes. */
    long CADENCE_TICKS = 10L;

    /**
     * Whether the player is online. The tracking loop checks the viewer and then the target on
     * every pulse, and ends the watch once either is offline.
     */
    boolean online(UUID player);

    /** Shows {@code text} in the player's hotbar area. */
    void showHotbarText(UUID player, String text);

    /** Latest scored suspect, absent until the model has seen the player. */
    Optional<SuspectSnapshot> snapshot(UUID player);

    /** Confirmed-event (VL) count. */
    int offenceLevel(UUID player);

    /**
     * Run {@code task} on the viewer's own thread every {@code ticks} ticks
     * for as long as it returns true.
     */
    void repeatOnViewerThread(UUID viewer, long ticks, BooleanSupplier task);
}
