/*
 * Turns Bukkit server events into rows of the server event table and hands each row to the event
 * stream of one or more recorded sessions, stamped with System.nanoTime at emission. Each handler
 * first picks its audience: the session of the player who acted or was hit (own), the sessions
 * within the configured radius of a location (near), or both merged without duplicates. Rows start
 * from base when entity identity matters, or from a bare table row otherwise, then get
 * kind-specific fields, coordinates and item keys before emit. All handlers run at MONITOR
 * priority and copy the cancelled flag into the row.
 */
package italy.mlsac.net.crystal.events;

import italy.mlsac.net.crystal.session.CrystalSession;
import italy.mlsac.net.crystal.session.CrystalSessions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Server-side Bukkit events for recorded sessions, as rows of {@link
 * EventTable#SERVER}: damage taken and dealt, totem use, crystal and
 * explosion events near a session, and the player's own place, break,
 * interact, hand and inventory events.
 */
public final class ServerEventListener implements Listener {

    /**
     * Registry used both to look up a player's session by UUID and to query sessions by world and
     * distance.
     */
    private final CrystalSessions sessions;

    public ServerEventListener(CrystalSessions sessions) {
        this.sessions = sessions;
    }

    // ---- session resolution -------------------------------------------------

    /** The recorded connection a player event belongs to, or null. */
    private CrystalSession own(Entity entity) {
        // A null or non-player entity fails the pattern match, so only players can resolve to a
        // session, and a player without an active recording still yields null from the registry.
        if (entity instanceof Player player) {
            return sessions.getSession(player.getUniqueId());
        }
        return null;
    }

    /** Recorded sessions near a location; empty when there are none. */
    private List<CrystalSession> near(Location at) {
        // Without a location or world there is nothing to measure against, and with no active
        // sessions the spatial query is skipped entirely.
        if (at == null || at.getWorld() == null) return List.of();
        if (sessions.getActiveSessionCount() == 0) return List.of();
        // The radius is read from the settings on every call rather than cached.
        double radius = sessions.eventSettings().nearRadius();
        return sessions.sessionsNear(at.getWorld().getUID(), at.getX(), at.getY(), at.getZ(), radius);
    }

    // ---- Bukkit fact extraction --------------------------------------------

    private static String type(Entity entity) {
        // Returns null for a missing entity or type, so callers get a null type field rather than
        // an exception.
        if (entity == null || entity.getType() == null) return null;
        try {
            // The namespaced key's path, without the namespace; if the key lookup throws or the
            // method is absent, the lower-cased enum name is used instead.
            return entity.getType().getKey().getKey();
        } catch (RuntimeException | LinkageError e) {
            return entity.getType().name().toLowerCase(Locale.ROOT);
        }
    }

    /** 0 for the main hand, 1 for the off hand, -1 otherwise. */
    private static int hand(EquipmentSlot slot) {
        if (slot == null) return -1;
        // Armour and any other non-hand slot fall through both tests to -1.
        return slot == EquipmentSlot.OFF_HAND ? 1 : slot == EquipmentSlot.HAND ? 0 : -1;
    }

    /**
     * Location coordinates are fractional; a null location leaves x, y and z unset on the row.
     */
    private static void at(EventRow row, Location loc) {
        if (loc != null) row.set("x", loc.getX()).set("y", loc.getY()).set("z", loc.getZ());
    }

    /**
     * Block coordinates are whole numbers; a null block leaves x, y and z unset.
     */
    private static void at(EventRow row, org.bukkit.block.Block block) {
        if (block != null) row.set("x", block.getX()).set("y", block.getY()).set("z", block.getZ());
    }

    private static void item(EventRow row, ItemStack item) {
        String key = PlayerFacts.key(item);
        // When the stack has no key the item field is set to null and item_class to -1; otherwise
        // the class comes from the item code table.
        row.set("item", key).set("item_class", key == null ? -1 : Codes.item(key));
    }

    /** Emits {@code row} to the session; does nothing when it is null. */
    private static void emit(CrystalSession session, EventRow row) {
        if (session != null) {
            session.events().emit(row, System.nanoTime());
        }
    }

    // ---- damage -------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDamage(EntityDamageEvent event) {
        Entity subject = event.getEntity();
        // Only damage-by-entity events carry a damager; causes such as falling or fire leave the
        // source null.
        Entity source = event instanceof EntityDamageByEntityEvent by ? by.getDamager() : null;
        String cause = event.getCause().name().toLowerCase(Locale.ROOT);
        // Non-null only when the damaged entity is a recorded player.
        CrystalSession owner = own(subject);

        if (owner != null) {
            // The victim's own row: amount is the raw damage and final_amount the damage after the
            // server's modifiers.
            EventRow row = base("damage", event.isCancelled(), subject, source, owner)
                    .set("cause", cause)
                    .set("amount", event.getDamage())
                    .set("final_amount", event.getFinalDamage());
            if (subject instanceof LivingEntity living) row.set("health", living.getHealth());
            if (subject instanceof Player p) row.set("absorption", PlayerFacts.absorption(p));
            // Coordinates here are the damager's position, not the victim's.
            if (source != null) at(row, source.getLocation());
            emit(owner, row);
        }
        // A crystal hit goes to every session near the crystal; a damager
        // farther away still gets its own hit.
        CrystalSession dealer = own(source);
        // A crystal takes this branch even when the damager is recorded, so no dealt row is
        // produced for crystal hits.
        if (subject instanceof EnderCrystal) {
            for (CrystalSession near : near(subject.getLocation())) {
                EventRow row = base("crystal_damage", event.isCancelled(), subject, source, near)
                        .set("cause", cause)
                        .set("amount", event.getDamage());
                at(row, subject.getLocation());
                emit(near, row);
            }
            // near is queried again; when the dealer is already in that list it got its row from
            // the loop, so this guard keeps it to one row, while a dealer outside the radius still
            // receives one.
            if (dealer != null && !near(subject.getLocation()).contains(dealer)) {
                EventRow row = base("crystal_damage", event.isCancelled(), subject, source, dealer)
                        .set("cause", cause)
                        .set("amount", event.getDamage());
                at(row, subject.getLocation());
                emit(dealer, row);
            }
        } else if (dealer != null && owner != dealer && subject instanceof LivingEntity living) {
            EventRow row = base("dealt", event.isCancelled(), subject, source, dealer)
                    .set("cause", cause)
                    .set("amount", event.getDamage())
                    .set("final_amount", event.getFinalDamage())
                    .set("health", living.getHealth());
            at(row, subject.getLocation());
            emit(dealer, row);
        }
    }

    private EventRow base(String kind, boolean cancelled, Entity subject, Entity other, CrystalSession session) {
        // The self flags compare against this session's player, so one event can read self=true in
        // one session's row and false in another's.
        UUID self = session.getUuid();
        EventRow row = EventTable.SERVER.row()
                .set("kind", kind)
                .set("cancelled", cancelled);
        // A null subject or other entity simply leaves its id, type and self fields unset.
        if (subject != null) {
            row.set("entity_id", subject.getEntityId())
                    .set("entity_type", type(subject))
                    .set("entity_self", subject.getUniqueId().equals(self));
        }
        if (other != null) {
            row.set("other_id", other.getEntityId())
                    .set("other_type", type(other))
                    .set("other_self", other.getUniqueId().equals(self));
        }
        return row;
    }

    // ---- totem usage ----------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onResurrect(EntityResurrectEvent event) {
        LivingEntity entity = event.getEntity();
        // Only proximity decides the audience here; there is no separate lookup of the resurrected
        // entity's own session.
        for (CrystalSession session : near(entity.getLocation())) {
            EventRow row = base("resurrect", event.isCancelled(), entity, null, session);
            // On servers lacking getHand the call raises a linkage error and the row records -1.
            try {
                row.set("hand", hand(event.getHand()));
            } catch (LinkageError legacy) {
                row.set("hand", -1);
            }
            row.set("health", entity.getHealth());
            at(row, entity.getLocation());
            emit(session, row);
        }
    }

    // ---- crystal world ------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityPlace(EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof EnderCrystal)) return;
        Player placer = event.getPlayer();
        // Copied into a mutable list because near may return an immutable empty list, and the
        // placer's session may be appended below.
        List<CrystalSession> audience = new ArrayList<>(near(entity.getLocation()));
        CrystalSession own = own(placer);
        // Adds the placer's session when it lies outside the radius; contains prevents a second
        // row when it is already nearby.
        if (own != null && !audience.contains(own)) audience.add(own);
        for (CrystalSession session : audience) {
            EventRow row = base("crystal_place", event.isCancelled(), entity, placer, session);
            at(row, entity.getLocation());
            // The block the crystal was placed against; its material key goes into the key field.
            Block base = event.getBlock();
            if (base != null) row.set("key", MaterialKeys.key(base.getType()));
            emit(session, row);
        }
    }

    /**
     * Rows go to sessions near the explosion point; amount carries the yield and value the number
     * of blocks in the blast list.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityExplode(EntityExplodeEvent event) {
        Entity entity = event.getEntity();
        for (CrystalSession session : near(event.getLocation())) {
            EventRow row = base("explode", event.isCancelled(), entity, null, session)
                    .set("amount", event.getYield())
                    .set("value", event.blockList().size());
            at(row, event.getLocation());
            emit(session, row);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockExplode(BlockExplodeEvent event) {
        Block block = event.getBlock();
        // Starts from the type of the block as it is now.
        String key = MaterialKeys.key(block.getType());
        try {
            BlockState exploded = event.getExplodedBlockState();
            // Where the server provides the exploded block state, its type replaces the key; a
            // null state keeps the current block's key.
            if (exploded != null) key = MaterialKeys.key(exploded.getType());
        } catch (LinkageError legacy) {
            // servers without the method keep the block's own key
        }
        for (CrystalSession session : near(block.getLocation())) {
            // Built directly rather than through base because there is no entity, so the entity
            // and other fields stay unset.
            EventRow row = EventTable.SERVER.row()
                    .set("kind", "block_explode")
                    .set("cancelled", event.isCancelled())
                    .set("key", key)
                    .set("amount", event.getYield())
                    .set("value", event.blockList().size());
            // Uses the integer overload, so coordinates are those of the exploding block.
            at(row, block);
            emit(session, row);
        }
    }

    // ---- the player's own place / break / interact --------------------------
    // Rows are emitted even when the action was cancelled.

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        Block placed = event.getBlockPlaced();
        EventRow row = EventTable.SERVER.row()
                .set("kind", "place_result")
                // a denied build counts as cancelled
                .set("cancelled", event.isCancelled() || !event.canBuild())
                .set("key", MaterialKeys.key(placed.getType()))
                .set("other_type", MaterialKeys.key(event.getBlockReplacedState().getType()))
                .set("hand", hand(event.getHand()));
        at(row, placed);
        // The item the player used for the placement, keyed like other item fields.
        item(row, event.getItemInHand());
        emit(session, row);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        Block block = event.getBlock();
        EventRow row = EventTable.SERVER.row()
                .set("kind", "break_result")
                .set("cancelled", event.isCancelled())
                .set("key", MaterialKeys.key(block.getType()));
        at(row, block);
        // A failing inventory lookup leaves the item fields unset but the row is still emitted.
        try {
            item(row, event.getPlayer().getInventory().getItemInMainHand());
        } catch (RuntimeException | LinkageError ignore) {
            // the row stands without the tool
        }
        emit(session, row);
    }

    /** Index of a clicked block face; -1 for other or null faces. */
    static int face(BlockFace face) {
        // SELF and the diagonal faces fall to the default and map to -1 like a null face.
        if (face == null) return -1;
        return switch (face) {
            case DOWN -> 0;
            case UP -> 1;
            case NORTH -> 2;
            case SOUTH -> 3;
            case WEST -> 4;
            case EAST -> 5;
            default -> -1;
        };
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        // cause holds the lower-cased action name, for example right_click_block.
        EventRow row = EventTable.SERVER.row()
                .set("kind", "interact_event")
                .set("cancelled", event.isCancelled())
                .set("cause", event.getAction().name().toLowerCase(Locale.ROOT))
                .set("hand", hand(event.getHand()));
        org.bukkit.block.Block clicked = event.getClickedBlock();
        // Clicks without a block leave coordinates and key unset.
        if (clicked != null) {
            at(row, clicked);
            row.set("key", MaterialKeys.key(clicked.getType()));
        }
        // value is the clicked face index, -1 when the event has no usable face.
        row.set("value", face(event.getBlockFace()));
        item(row, event.getItem());
        emit(session, row);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        // key holds the item going to the off hand, item the one going to the
        // main hand.
        EventRow row = EventTable.SERVER.row()
                .set("kind", "swap_hands")
                .set("cancelled", event.isCancelled())
                .set("key", PlayerFacts.key(event.getOffHandItem()));
        // The main-hand item arrives through the item helper, so item_class is filled only for
        // that side.
        item(row, event.getMainHandItem());
        emit(session, row);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onHeld(PlayerItemHeldEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        // slot is the newly selected hotbar index and value the previous one.
        EventRow row = EventTable.SERVER.row()
                .set("kind", "held_event")
                .set("cancelled", event.isCancelled())
                .set("slot", event.getNewSlot())
                .set("value", event.getPreviousSlot());
        try {
            // Reads the item at the new slot straight from the inventory, so the row names the
            // item being switched to; a failed lookup leaves the item fields unset.
            item(row, event.getPlayer().getInventory().getItem(event.getNewSlot()));
        } catch (RuntimeException | LinkageError ignore) {
            // the row stands without the item
        }
        emit(session, row);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onOpen(InventoryOpenEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        // key is the lower-cased inventory type name; no item or location fields are recorded.
        emit(session, EventTable.SERVER.row()
                .set("kind", "inventory_open")
                .set("cancelled", event.isCancelled())
                .set("key", event.getInventory().getType().name().toLowerCase(Locale.ROOT)));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        CrystalSession session = own(event.getPlayer());
        if (session == null) return;
        // InventoryCloseEvent cannot be cancelled
        emit(session, EventTable.SERVER.row()
                .set("kind", "inventory_close")
                .set("cancelled", false)
                .set("key", event.getInventory().getType().name().toLowerCase(Locale.ROOT)));
    }
}
