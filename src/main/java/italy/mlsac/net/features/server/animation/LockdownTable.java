package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.MovementClamp;
import italy.mlsac.net.banimation.Point;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;

/**
 * What a player may not do while a driver owns their body.
 *
 * <p>Interactions, commands, block changes, pickups and damage are vetoed; inventory actions are
 * vetoed and followed by a resync; death keeps the player's belongings; and movement keeps only
 * its vertical part.
 */
public final class LockdownTable {

    private final InventoryResync resync;

    public LockdownTable(InventoryResync resync) {
        this.resync = resync;
    }

    /** The event types and responses that together make the lockdown. */
    public List<ProtectedAction<?>> actions() {
        // Each stream is flattened into one list in this order.
        return Stream.of(handsOff(), inventoryFrozen(), bodyKept()).flatMap(Function.identity()).toList();
    }

    /** Interactions, commands, block changes and item pickups are vetoed. */
    private Stream<ProtectedAction<?>> handsOff() {
        // Every guard here is a plain veto at HIGHEST priority.
        return Stream.of(
                guard(PlayerInteractEvent.class, PlayerEvent::getPlayer, Countermeasure.veto()),
                guard(PlayerInteractEntityEvent.class, PlayerEvent::getPlayer, Countermeasure.veto()),
                guard(PlayerInteractAtEntityEvent.class, PlayerEvent::getPlayer, Countermeasure.veto()),
                guard(PlayerArmorStandManipulateEvent.class, PlayerEvent::getPlayer, Countermeasure.veto()),
                guard(PlayerCommandPreprocessEvent.class, PlayerEvent::getPlayer, Countermeasure.veto()),
                guard(BlockBreakEvent.class, BlockBreakEvent::getPlayer, Countermeasure.veto()),
                guard(BlockPlaceEvent.class, BlockPlaceEvent::getPlayer, Countermeasure.veto()),
                guard(EntityPickupItemEvent.class, EntityEvent::getEntity, Countermeasure.veto()));
    }

    /**
     * Inventory actions are vetoed and the client's inventory is resynced afterwards; moves into
     * or out of a player's inventory are vetoed, and a closed inventory is closed once more.
     */
    private Stream<ProtectedAction<?>> inventoryFrozen() {
        // A vetoed drop still has its dropped item entity removed, then the inventory is
        // repainted. Moves between inventories are vetoed when either side is a player's own
        // inventory. Close runs at MONITOR because it only observes.
        return Stream.of(
                guard(InventoryClickEvent.class, InventoryInteractEvent::getWhoClicked, vetoAndRefresh()),
                guard(InventoryDragEvent.class, InventoryInteractEvent::getWhoClicked, vetoAndRefresh()),
                guard(InventoryOpenEvent.class, InventoryOpenEvent::getPlayer, vetoAndRefresh()),
                guard(PlayerSwapHandItemsEvent.class, PlayerEvent::getPlayer, vetoAndRefresh()),
                guard(PlayerItemHeldEvent.class, PlayerEvent::getPlayer, vetoAndRefresh()),
                guard(PlayerDropItemEvent.class, PlayerEvent::getPlayer,
                        Countermeasure.<PlayerDropItemEvent>veto()
                                .then((event, suspect) -> event.getItemDrop().remove())
                                .then(refresh())),
                new ProtectedAction<>(InventoryMoveItemEvent.class, EventPriority.HIGHEST,
                        event -> Stream.of(event.getSource(), event.getDestination()).flatMap(LockdownTable::wearer),
                        Countermeasure.veto()),
                // Closing isn't vetoed; the inventory is closed again a tick later.
                new ProtectedAction<>(InventoryCloseEvent.class, EventPriority.MONITOR,
                        event -> Stream.of(event.getPlayer()),
                        (event, suspect) -> resync.shutAgain(suspect)));
    }

    /** Damage to or from the player, losses on death and horizontal movement. */
    private Stream<ProtectedAction<?>> bodyKept() {
        // A projectile is credited to its shooter, so one class guards both damage routes.
        // Movement keeps its vertical part.
        return Stream.of(
                // A projectile is credited to its shooter, so one class guards both damage routes.
                new ProtectedAction<>(EntityDamageByEntityEvent.class, EventPriority.HIGHEST,
                        event -> Stream.of(event.getEntity(), shooterOrSelf(event.getDamager())),
                        Countermeasure.veto()),
                guard(PlayerDeathEvent.class, PlayerDeathEvent::getEntity, LockdownTable::keepBelongings),
                // Horizontal movement is undone; vertical movement is kept.
                guard(PlayerMoveEvent.class, PlayerEvent::getPlayer, LockdownTable::pinHorizontally));
    }

    private static <E extends Event> ProtectedAction<E> guard(
            Class<E> kind, Function<? super E, ? extends Entity> actor, Countermeasure<? super E> countermeasure) {
        // A null actor gives no suspect, so the countermeasure is not run.
        return new ProtectedAction<>(kind, EventPriority.HIGHEST,
                event -> Stream.ofNullable(actor.apply(event)), countermeasure);
    }

    private <E extends Event & Cancellable> Countermeasure<E> vetoAndRefresh() {
        // The veto comes first and the refresh runs after it.
        return Countermeasure.<E>veto().then(refresh());
    }

    private Countermeasure<Event> refresh() {
        return (event, suspect) -> resync.refresh(suspect);
    }

    private static Stream<Entity> wearer(Inventory inventory) {
        // Only PLAYER-type inventories count, so a hopper moving into a chest names no one.
        if (inventory.getType() != InventoryType.PLAYER) {
            return Stream.empty();
        }
        return inventory.getHolder() instanceof Player owner ? Stream.of(owner) : Stream.empty();
    }

    private static Entity shooterOrSelf(Entity damager) {
        // A projectile without an Entity shooter, for example one fired by a block, counts as the
        // damager itself.
        return damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter
                ? shooter : damager;
    }

    /** Keeps the inventory and level, and drops no items or experience. */
    private static void keepBelongings(PlayerDeathEvent death, Player suspect) {
        // The inventory is kept and the drops list is cleared, so nothing falls and nothing is
        // lost.
        death.setKeepInventory(true);
        death.setKeepLevel(true);
        death.getDrops().clear();
        death.setDroppedExp(0);
    }

    /**
     * Replaces a move that changes the horizontal position with the point
     * {@link MovementClamp#verticalOnly} keeps from it.
     */
    private static void pinHorizontally(PlayerMoveEvent move, Player suspect) {
        var from = move.getFrom();
        var to = move.getTo();
        // Already cancelled moves, moves with no destination and moves that only change height or
        // facing pass untouched. The comparison uses exact doubles.
        if (move.isCancelled() || to == null || (from.getX() == to.getX() && from.getZ() == to.getZ())) {
            return;
        }
        var kept = MovementClamp.verticalOnly(
                new Point(from.getX(), from.getY(), from.getZ()),
                new Point(to.getX(), to.getY(), to.getZ()));
        // The clone keeps the destination's world, yaw and pitch, and replaces only the
        // coordinates.
        var pinned = to.clone();
        pinned.setX(kept.x());
        pinned.setY(kept.y());
        pinned.setZ(kept.z());
        move.setTo(pinned);
    }
}
