package italy.mlsac.net.nametag;

import java.util.List;

/**
 * A snapshot of what a drawing needs to know about a suspect: where they stand,
 * how they are posed, and who rides them.
 *
 * @param suspectEntityId the suspect's entity number
 * @param x               the suspect's position
 * @param y               the suspect's position
 * @param z               the suspect's position
 * @param pose            the suspect's pose
 * @param passengers      the suspect's own passengers, as the server ordered them
 */
public record SuspectView(
        int suspectEntityId,
        double x,
        double y,
        double z,
        SuspectPose pose,
        List<Integer> passengers
) {
    /** Defensive copy. */
    public SuspectView {
        // The copy rejects a null list or null elements, and keeps the caller's later edits out of
        // the snapshot.
        passengers = List.copyOf(passengers);
    }
}
