package italy.mlsac.net.nametag;

import java.util.Optional;

/**
 * A player's own entity as their client knows it: its entity number, the
 * client's connection stage, and the last place recorded for it.
 */
final class OwnTagSeat {

    /** The player's own entity number. */
    private int entityNumber;

    /** The client's current connection stage. */
    private ClientStage stage = ClientStage.IN_WORLD;

    /** The last recorded place; null until recorded and after a renumber. */
    private SeedSighting place;

    /**
     * A seat starts in the IN_WORLD stage with no place recorded.
     */
    OwnTagSeat(final int entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * The player's own entity number.
     *
     * @return the number
     */
    int entityNumber() {
        return entityNumber;
    }

    /**
     * Take a new entity number and forget the place recorded for the old one.
     *
     * @param number the new entity number
     */
    void renumber(final int number) {
        this.entityNumber = number;
        // A recorded place carries the entity number it was taken under, so it is dropped rather
        // than left tied to a number no longer in use.
        place = null;
    }

    /**
     * Track the client's current stage.
     *
     * @param next the stage to enter
     */
    void enter(final ClientStage next) {
        stage = next;
    }

    /**
     * Whether the client's stage accepts entities.
     *
     * @return {@code true} <=> a spawn may be sent
     */
    boolean acceptsEntities() {
        return stage.acceptsEntities();
    }

    /**
     * Record where the player's own entity stands.
     *
     * @param x the entity's x
     * @param y the entity's y
     * @param z the entity's z
     */
    void place(final double x, final double y, final double z) {
        // The place is stamped with the current entity number, so a later renumber invalidates it.
        place = new SeedSighting(entityNumber, x, y, z);
    }

    /**
     * The last recorded place.
     *
     * @return the place, or empty when none is held
     */
    Optional<SeedSighting> place() {
        // This is empty both before the first record and after any renumber.
        return Optional.ofNullable(place);
    }
}
