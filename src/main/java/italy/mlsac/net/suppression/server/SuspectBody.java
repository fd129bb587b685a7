package italy.mlsac.net.suppression.server;

import italy.mlsac.net.suppression.motion.Vec3;

import java.util.Optional;
import java.util.UUID;

/** Portable access to one online suspect's body. */
public interface SuspectBody {

    /**
     * The suspect's id. Bodies are looked up by id through SuspectBodies, which may return empty,
     * so a caller handles that case before using any query here.
     */
    UUID id();

    /** True when the suspect is dead. */
    boolean dead();

    /** True when the suspect is in creative mode or spectating. */
    boolean creativeOrSpectator();

    /** True while the suspect is gliding. */
    boolean gliding();

    /** True while the suspect rides a vehicle. */
    boolean mounted();

    /** Direction the suspect looks along. */
    Vec3 lookDirection();

    /** Number of storage slots. */
    int storageSize();

    /** Rearrange the storage slots by the given index mapping. */
    void permuteStorage(int[] sourceSlotForSlot);

    /** The main-hand item's material, empty when there is none. */
    Optional<String> mainHandMaterial();

    /** Drop the main-hand item with {@code velocity}; it cannot be picked up for {@code pickupDelayTicks} ticks. */
    void dropMainHand(Vec3 velocity, int pickupDelayTicks);

    /** Push the suspect by {@code velocity}. */
    void pushVelocity(Vec3 velocity);
}
