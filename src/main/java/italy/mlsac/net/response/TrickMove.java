package italy.mlsac.net.response;

import java.util.Optional;
import java.util.UUID;

/**
 * Each trick's move, keyed by the trick's action type. Each constant
 * performs its trick against the hands and returns whether it applied.
 */
public enum TrickMove {

    /** Scramble the cheater's inventory. */
    SHUFFLE_INVENTORY("shuffle_inventory") {
        @Override
        boolean perform(final TrickHands hands, final UUID player, final TrollTrick trick) {
            return hands.scrambleInventory(player);
        }
    },

    /** Fling whatever is in the cheater's hand. */
    DROP_WEAPON("drop_weapon") {
        @Override
        boolean perform(final TrickHands hands, final UUID player, final TrollTrick trick) {
            // bladeRequired and both pushes pass through from the stanza unchanged.
            return hands.flingHeldItem(
                player, trick.bladeRequired(), trick.sidewaysPush(), trick.upwardPush());
        }
    },

    /** Launch the cheater with a horizontal kick and a lift. */
    LAUNCH("launch") {
        @Override
        boolean perform(final TrickHands hands, final UUID player, final TrollTrick trick) {
            return hands.launch(player, trick.sidewaysPush(), trick.upwardPush());
        }
    };

    /**
     * This is the configured spelling, distinct from the constant's name.
     */
    private final String id;

    TrickMove(final String id) {
        this.id = id;
    }

    /** The move a type names, or empty for an unknown type. */
    public static Optional<TrickMove> of(final String type) {
        // The match is exact and case-sensitive. TrollTrick already trims and lowercases its type,
        // so spacing and case in the configuration do not matter. An empty or null type matches
        // nothing.
        for (final TrickMove move : values()) {
            if (move.id.equals(type)) {
                return Optional.of(move);
            }
        }
        return Optional.empty();
    }

    public String id() {
        return id;
    }

    /**
     * This is package-private and abstract, so only the constants define moves. Returning false
     * means the trick did not apply.
     */
    abstract boolean perform(TrickHands hands, UUID player, TrollTrick trick);
}
