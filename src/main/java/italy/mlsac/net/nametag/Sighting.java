package italy.mlsac.net.nametag;

import java.util.List;
import java.util.UUID;

/**
 * The mutable in-world state of a sighted suspect: where it stands, how it is
 * posed, who rides it, and the tag currently shown over it.
 */
final class Sighting {

    /** The suspect player. */
    private final UUID suspect;

    /** The suspect's entity number. */
    private final int entityNumber;

    /** The suspect's position. */
    private double x;

    /** The suspect's position. */
    private double y;

    /** The suspect's position. */
    private double z;

    /** The suspect's current pose. */
    private SuspectPose pose = SuspectPose.STANDING;

    /** The suspect's passengers as the server last ordered them. */
    private List<Integer> passengers = List.of();

    /** The tag as its recipient last received it; null when not shown. */
    private ShownTag shown;

    /**
     * A sighting at the given place, standing.
     *
     * @param suspect      the suspect player
     * @param entityNumber the suspect's entity number
     * @param x            the initial place
     * @param y            the initial place
     * @param z            the initial place
     */
    Sighting(final UUID suspect, final int entityNumber, final double x, final double y, final double z) {
        // A new sighting starts standing, with no passengers and no tag shown.
        this.suspect = suspect;
        this.entityNumber = entityNumber;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Who this sighting is of.
     *
     * @return the player
     */
    UUID suspect() {
        return suspect;
    }

    /**
     * A snapshot of the suspect's place, pose and passengers.
     *
     * @return the view
     */
    SuspectView view() {
        // The view takes a copy of the passenger list, so later passenger updates do not alter a
        // view already handed out.
        return new SuspectView(entityNumber, x, y, z, pose, passengers);
    }

    /**
     * Relocate by a relative move.
     */
    void shiftBy(final double dx, final double dy, final double dz) {
        // Relative moves accumulate onto the last place. moveTo resets it outright.
        x += dx;
        y += dy;
        z += dz;
    }

    /**
     * Relocate to an absolute place.
     */
    void moveTo(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Whether this sighting already stands where asked.
     *
     * @param x the place asked
     * @param y the place asked
     * @param z the place asked
     * @return {@code true} <=> nothing would move
     */
    boolean standsAt(final double x, final double y, final double z) {
        // This is an exact double comparison, so any difference, however small, counts as a move.
        return this.x == x && this.y == y && this.z == z;
    }

    /**
     * The suspect's current pose.
     *
     * @return the pose
     */
    SuspectPose pose() {
        return pose;
    }

    /**
     * Take a new pose.
     *
     * @param pose the pose
     */
    void pose(final SuspectPose pose) {
        this.pose = pose;
    }

    /**
     * Take the suspect's passengers as the server last ordered them.
     *
     * @param passengers the server's passengers; copied
     */
    void passengers(final List<Integer> passengers) {
        // List.copyOf throws on a null list or a null element, leaving the old passengers in
        // place.
        this.passengers = List.copyOf(passengers);
    }

    /**
     * Whether a tag is currently shown.
     *
     * @return {@code true} <=> a tag is shown
     */
    boolean shown() {
        // This is the only sign of a shown tag. markShown(null) reads the same as markHidden.
        return shown != null;
    }

    /**
     * The tag currently shown.
     *
     * @return the tag, or null when not shown
     */
    ShownTag shownTag() {
        return shown;
    }

    /**
     * Record the tag now shown.
     */
    void markShown(final ShownTag tag) {
        // Stores what the recipient last received. The painters compare against and rebuild from
        // it.
        this.shown = tag;
    }

    /**
     * Record that no tag is shown.
     */
    void markHidden() {
        this.shown = null;
    }

}
