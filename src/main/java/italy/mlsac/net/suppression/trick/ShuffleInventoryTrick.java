/*
 * Performs the shuffle trick: unless the suspect is dead or in creative or spectator mode, it asks
 * the injected StoragePermutation for an arrangement sized to the body's storage and has the body
 * apply it; the tuning is not used.
 */
package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuspectBody;

/** Rearranges the suspect's storage slots by a drawn permutation. */
public final class ShuffleInventoryTrick implements TrickEffect {

    private final StoragePermutation permutation;

    public ShuffleInventoryTrick(final StoragePermutation permutation) {
        this.permutation = permutation;
    }

    @Override
    public TrickType type() {
        return TrickType.SHUFFLE_INVENTORY;
    }

    @Override
    public boolean perform(final SuspectBody body, final TrickTuning tuning) {
        // Refusing before any draw or change keeps the contract that a false result means nothing
        // was done.
        if (body.dead() || body.creativeOrSpectator()) {
            return false;
        }
        body.permuteStorage(permutation.draw(body.storageSize()));
        return true;
    }
}
