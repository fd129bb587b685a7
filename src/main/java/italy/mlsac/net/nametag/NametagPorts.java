package italy.mlsac.net.nametag;

import italy.mlsac.net.scoring.ModelResult;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Every question the nametag subsystem asks of the rest of the server. */
public interface NametagPorts {

    /**
     * A suspect's result history.
     *
     * @param suspect the suspect
     * @return the view, or empty when there is none
     */
    Optional<HistoryView> history(UUID suspect);

    /**
     * The history version alone, for the change poll.
     *
     * @param suspect the suspect
     * @return the version, {@link Long#MIN_VALUE} when there is no history
     */
    default long historyRevision(UUID suspect) {
        return history(suspect).map(HistoryView::version).orElse(Long.MIN_VALUE);
    }

    /** @return whether the player counts as staff */
    boolean staff(UUID player);

    /** @return the sightings currently visible to the viewer */
    List<SeedSighting> currentlyVisibleTo(UUID viewer);

    /** @return the viewer's own tag placement, empty when none may be placed */
    Optional<SeedSighting> ownPlace(UUID viewer);

    /** Runs a task on the viewer's own thread. */
    void onViewerThread(UUID viewer, Runnable task);

    /** Sends packets to the viewer. */
    void send(UUID viewer, List<NametagPacket> packets);

    /**
     * What the tag needs of one suspect's history: the results and a version.
     *
     * @param version the history version
     * @param results the results
     */
    record HistoryView(long version, List<ModelResult> results) {

        public HistoryView {
            results = List.copyOf(results);
        }
    }
}
