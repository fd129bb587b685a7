package italy.mlsac.net.response;

import java.util.UUID;

/**
 * The three things the tricks may do to a player. Each returns whether it
 * applied.
 */
public interface TrickHands {

    /** Scramble the player's inventory. */
    boolean scrambleInventory(UUID player);

    /** Fling whatever is in the player's hand, optionally only when it is a blade. */
    boolean flingHeldItem(UUID player, boolean bladeRequired, double sideways, double up);

    /** Launch the player with a horizontal kick and a lift. */
    boolean launch(UUID player, double sideways, double up);
}
