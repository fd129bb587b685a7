package italy.mlsac.net.banimation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The rendering surface of script-run ban animations: the methods
 * {@linkplain AnimationDirector} and each {@link AnimationCue} use on the live server.
 *
 * <p>Every method targets one banned player.
 */
public interface AnimationEffects {

    /** Whether the player is currently online. */
    boolean online(UUID player);

    /** The player's current placement, or empty once gone. */
    Optional<Placement> location(UUID player);

    /** The player's current world spot, or empty when there is none. */
    Optional<WorldSpot> spot(UUID player);

    /** Closes the player's open inventory window, if any. */
    void closeInventory(UUID player);

    /** Pushes a fresh inventory snapshot to the player now. */
    void resyncInventory(UUID player);

    /** Queues another inventory resync for the next tick. */
    void resyncInventoryNextTick(UUID player);

    /**
     * Holds the player in place.
     *
     * @param spec the freeze parameters
     */
    void freeze(UUID player, FreezeSpec spec);

    /** Releases a frozen player back to normal movement. */
    void unfreeze(UUID player);

    /** Strips the player's inventory and returns how many items were taken. */
    int stripInventory(UUID player);

    /** Drops one taken item (indexed as taken by {@linkplain #stripInventory}) at {@code dropFrom}. */
    void dropItem(UUID player, int index, Point dropFrom);

    /** Drops every taken item from index {@code fromIndex} on at {@code dropFrom}. */
    void dropRemainingItems(UUID player, int fromIndex, Point dropFrom);

    /** Moves the player to {@code target} (orientation included). */
    void teleport(UUID player, Placement target);

    /** Plays a resolved sound at a point. */
    void sound(UUID player, Point at, String sound, float volume, float pitch);

    /** Shows a title to the player. */
    void title(UUID player, TitleCue title);

    /** Cosmetically strikes a lightning bolt at a point. */
    void lightning(UUID player, Point at);

    /** Draws ready-built emissions with the same look, spread, and speed. */
    void particles(UUID player, ParticleLook look, List<Emission> emissions, Point spread, double speed);

    /** Spawns an actor of {@code kind} at a placement with {@code pose} applied. */
    void spawnActor(UUID player, ActorKind kind, Placement at, ActorPose pose);

    /** Swaps a pose on the live actor. */
    void poseActor(UUID player, ActorPose pose);

    /** Moves the live actor to a placement. */
    void moveActor(UUID player, Placement to);

    /** Makes the live actor perform a gesture. */
    void gestureActor(UUID player, ActorGesture gesture);

    /** Removes the animation's live actor, if one was spawned. */
    void removeActor(UUID player);

    /**
     * Finds a standing spot {@code distance} blocks from the victim. The default finds none.
     *
     * @param player   the banned player
     * @param victim   the victim's placement
     * @param distance how far from the victim, in blocks
     */
    default Optional<Point> standingSpot(UUID player, Placement victim, double distance) {
        // With this default, the actor never gets a standing spot from the effects.
        return Optional.empty();
    }

    /**
     * Whether the player is under cover this instant. The default says no.
     *
     * @param player the banned player
     */
    default boolean underCover(UUID player) {
        // Because this default is always false, an instant-under-cover actor never skips ahead to
        // the punish tick unless an implementation overrides it.
        return false;
    }

    /**
     * Shows a blast at {@code at}. The default does nothing.
     *
     * @param player the banned player
     * @param at     where the blast bursts
     */
    default void blast(UUID player, Point at) {}

    /**
     * Shows the blast at the given age. The default does nothing.
     *
     * @param age how long the blast has lasted
     */
    default void blastAged(UUID player, int age) {}

    /**
     * Hides the victim for {@code ticks}.
     *
     * @param ticks how long the victim stays hidden
     */
    void hideVictim(UUID player, int ticks);

    /** Runs the punishing command. */
    void runCommand(String command);

    /** Unfreezes the player if they were frozen and are still online. */
    default void release(UUID player, boolean frozen) {
        // An offline player is not unfrozen. Only players the script froze are touched.
        if (frozen && online(player)) {
            unfreeze(player);
        }
    }

    /** Removes the animation's actors for {@code player}; by default the one live actor. */
    default void endActors(UUID player) {
        // An implementation that spawns more than one actor must override this, or the extra
        // actors stay behind.
        removeActor(player);
    }
}
