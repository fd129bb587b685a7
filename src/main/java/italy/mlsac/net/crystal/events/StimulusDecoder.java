package italy.mlsac.net.crystal.events;

import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityType;
import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.world.damagetype.DamageType;
import italy.mlsac.net.libs.packetevents.api.protocol.world.states.WrappedBlockState;
import italy.mlsac.net.libs.packetevents.api.protocol.world.states.type.StateType;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerAcknowledgeBlockChanges;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerAcknowledgePlayerDigging;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerBlockBreakAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerBlockChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerCloseWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDamageEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityStatus;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityVelocity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerExplosion;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerMultiBlockChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerOpenWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetCursorItem;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetPlayerInventory;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetSlot;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnPlayer;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerUpdateHealth;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerWindowItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Stateless decoder from wrapped server packets to {@link Outbound}
 * stimuli. Block changes and break progress are culled to the {@link Near}
 * region; everything else is projected as received.
 */
public final class StimulusDecoder {

    /**
     * Only static factory methods; the class is never instantiated.
     */
    private StimulusDecoder() {}

    /** Spatial cull: true when a block position is near enough to report. */
    @FunctionalInterface
    public interface Near {
        /**
         * Called once per block position; false keeps that block out of the returned stimulus.
         */
        boolean test(int x, int y, int z);
    }

    /**
     * Mutation sink for the world mirror: receives every decoded block change,
     * while {@link Near} keeps only the nearby ones in the returned stimulus.
     * {@code feed=null} means nobody is listening and off-region changes are
     * dropped.
     */
    @FunctionalInterface
    public interface Feed {
        /**
         * Called before the NEAR check. It gets the same BlockChange instance that a near stimulus
         * carries.
         */
        void block(Outbound.BlockChange change);
    }

    /**
     * An absent entity type gives key "". An absent position leaves x/y/z at their defaults. The
     * raw spawn data rides in value.
     */
    public static Outbound spawn(WrapperPlayServerSpawnEntity w) {
        Outbound o = new Outbound(Outbound.Kind.SPAWN);
        o.entityId = w.getEntityId();
        EntityType type = w.getEntityType();
        o.key = type == null ? "" : Codes.normalize(type.getName().toString());
        Vector3d at = w.getPosition();
        if (at != null) {
            o.x = at.getX();
            o.y = at.getY();
            o.z = at.getZ();
        }
        o.value = w.getData();
        return o;
    }

    /**
     * Players share the SPAWN kind under the fixed key "player". No data value is set.
     */
    public static Outbound spawnPlayer(WrapperPlayServerSpawnPlayer w) {
        Outbound o = new Outbound(Outbound.Kind.SPAWN);
        o.entityId = w.getEntityId();
        o.key = "player";
        Vector3d at = w.getPosition();
        if (at != null) {
            o.x = at.getX();
            o.y = at.getY();
            o.z = at.getZ();
        }
        return o;
    }

    public static Outbound destroy(WrapperPlayServerDestroyEntities w) {
        Outbound o = new Outbound(Outbound.Kind.DESTROY);
        int[] ids = w.getEntityIds();
        // The array is copied, and null becomes an empty array, so ids is never null.
        o.ids = ids == null ? new int[0] : ids.clone();
        return o;
    }

    /** Single block update; null when outside the NEAR region. */
    public static Outbound block(WrapperPlayServerBlockChange w, Near near) {
        // With no feed, off-region changes return null before any BlockChange is built.
        return block(w, near, null);
    }

    /** Single block update; null when outside NEAR (the feed still sees it). */
    public static Outbound block(WrapperPlayServerBlockChange w, Near near, Feed feed) {
        Vector3i at = w.getBlockPosition();
        if (at == null) {
            return null;
        }
        boolean isNear = near.test(at.getX(), at.getY(), at.getZ());
        // Neither the stimulus nor a feed would use this change, so it is not decoded.
        if (!isNear && feed == null) {
            return null;
        }
        Outbound.BlockChange change = change(at.getX(), at.getY(), at.getZ(), w.getBlockState());
        if (feed != null) {
            feed.block(change);
        }
        if (!isNear) {
            return null;
        }
        Outbound o = new Outbound(Outbound.Kind.BLOCK);
        o.blocks.add(change);
        return o;
    }

    /** Chunk multi-block change; null when no encoded block is in NEAR. */
    public static Outbound multiBlock(
            WrapperPlayServerMultiBlockChange w, Near near, Gate gate) {
        return multiBlock(w, near, gate, null);
    }

    /** Chunk multi-block change; null when no encoded block is in NEAR. The
     *  feed receives every encoded block, NEAR keeps only the nearby subset. */
    public static Outbound multiBlock(
            WrapperPlayServerMultiBlockChange w, Near near, Gate gate, Feed feed) {
        WrapperPlayServerMultiBlockChange.EncodedBlock[] encoded = w.getBlocks();
        if (encoded == null || encoded.length == 0) {
            return null;
        }
        // Resolved once for the whole packet and used to decode every encoded state.
        ClientVersion version = gate.serverOrLatest();
        // Created lazily, so a packet with no near block yields null rather than an empty BLOCK
        // stimulus.
        Outbound o = null;
        for (WrapperPlayServerMultiBlockChange.EncodedBlock b : encoded) {
            boolean isNear = near.test(b.getX(), b.getY(), b.getZ());
            if (!isNear && feed == null) {
                continue;
            }
            Outbound.BlockChange change =
                    change(b.getX(), b.getY(), b.getZ(), b.getBlockState(version));
            if (feed != null) {
                feed.block(change);
            }
            if (!isNear) {
                continue;
            }
            if (o == null) {
                o = new Outbound(Outbound.Kind.BLOCK);
            }
            o.blocks.add(change);
        }
        return o;
    }

    /**
     * A null state or state type gives key "", not solid, charges -1.
     */
    public static Outbound.BlockChange change(int x, int y, int z, WrappedBlockState state) {
        StateType type = state == null ? null : state.getType();
        if (type == null) {
            return change(x, y, z, "", false, -1);
        }
        String key = type.isAir() ? "air" : Codes.normalize(type.getName());
        // A respawn anchor carries its charge count. Read through a guarded
        // accessor: a failure degrades to unknown charges (-1) instead of
        // aborting the decode.
        int charges = -1;
        if ("respawn_anchor".equals(key)) {
            try {
                charges = state.getCharges();
            } catch (RuntimeException ignored) {
                charges = -1;
            }
        }
        // A block counts as solid when its type is either solid or blocking.
        return change(x, y, z, key, type.isSolid() || type.isBlocking(), charges);
    }

    public static Outbound.BlockChange change(
            int x, int y, int z, String key, boolean solid, int charges) {
        // A null key becomes "", so keys built here are never null.
        return new Outbound.BlockChange(x, y, z, key == null ? "" : key, solid, charges);
    }

    public static Outbound explosion(WrapperPlayServerExplosion w, Gate gate) {
        Outbound o = new Outbound(Outbound.Kind.EXPLOSION);
        Vector3d at = w.getPosition();
        if (at != null) {
            o.x = at.getX();
            o.y = at.getY();
            o.z = at.getZ();
        }
        // Strength and block count are only read on servers before 1.21.2 or
        // from 1.21.9 on; otherwise power is NaN (not sent) and the count -1.
        boolean strength = !gate.serverHas(ClientVersion.V_1_21_2)
                || gate.serverHas(ClientVersion.V_1_21_9);
        o.power = strength ? w.getStrength() : Float.NaN;
        Vector3d knock = w.getKnockback();
        if (knock != null) {
            o.vx = knock.getX();
            o.vy = knock.getY();
            o.vz = knock.getZ();
        }
        // A failing read of the block list degrades to the -1 unknown marker.
        try {
            o.value = strength ? w.getBlockCount() : -1;
        } catch (RuntimeException e) {
            o.value = -1;
        }
        return o;
    }

    public static Outbound status(WrapperPlayServerEntityStatus w) {
        Outbound o = new Outbound(Outbound.Kind.STATUS);
        o.entityId = w.getEntityId();
        o.value = w.getStatus();
        return o;
    }

    public static Outbound health(WrapperPlayServerUpdateHealth w) {
        Outbound o = new Outbound(Outbound.Kind.HEALTH);
        o.health = w.getHealth();
        o.food = w.getFood();
        o.saturation = w.getFoodSaturation();
        return o;
    }

    public static Outbound velocity(WrapperPlayServerEntityVelocity w) {
        Outbound o = new Outbound(Outbound.Kind.VELOCITY);
        o.entityId = w.getEntityId();
        Vector3d v = w.getVelocity();
        if (v != null) {
            o.vx = v.getX();
            o.vy = v.getY();
            o.vz = v.getZ();
        }
        return o;
    }

    public static Outbound damage(WrapperPlayServerDamageEvent w) {
        Outbound o = new Outbound(Outbound.Kind.DAMAGE);
        o.entityId = w.getEntityId();
        DamageType type = w.getSourceType();
        // Reading a damage type the registry does not know can throw; the
        // key then falls back to "" instead of aborting the decode.
        try {
            o.key = type == null ? "" : Codes.normalize(type.getName().toString());
        } catch (RuntimeException e) {
            o.key = "";
        }
        // Ids are sent offset by one; an absent causing / direct entity becomes -1
        o.value = w.getSourceCauseId() - 1;
        o.value2 = w.getSourceDirectId() - 1;
        Vector3d at = w.getSourcePosition();
        if (at != null) {
            o.x = at.getX();
            o.y = at.getY();
            o.z = at.getZ();
        }
        return o;
    }

    /**
     * Server-gated projection: on 1.17.1+ servers {@code stateId} carries the
     * container state id, on older servers it stays {@code -1} unknown.
     */
    public static Outbound setSlot(WrapperPlayServerSetSlot w, Gate gate) {
        ItemStack item = w.getItem();
        // Container state id is read only on 1.17.1+ servers; otherwise -1.
        return setSlot(
                w.getWindowId(),
                gate.serverHas(ClientVersion.V_1_17_1) ? w.getStateId() : -1,
                w.getSlot(),
                ActionDecoder.key(item),
                ActionDecoder.count(item));
    }

    /**
     * Stores the values exactly as passed, with no version gating and no null handling.
     */
    public static Outbound setSlot(int window, int stateId, int slot, String key, int count) {
        Outbound o = new Outbound(Outbound.Kind.SLOT);
        o.window = window;
        o.stateId = stateId;
        o.slot = slot;
        o.key = key;
        o.count = count;
        return o;
    }

    /**
     * Projects one player-inventory slot update as a window-0 SLOT stimulus:
     * <ul>
     *   <li>no state id is shipped - {@code value2 = 1} marks the update as
     *       adopt-only, {@code stateId} stays at its default;</li>
     *   <li>the raw {@code inventoryIndex} rides in {@code value}, the
     *       container slot mapped from it in {@code slot}.</li>
     * </ul>
     */
    public static Outbound playerInventory(WrapperPlayServerSetPlayerInventory w) {
        ItemStack item = w.getStack();
        return playerInventory(w.getSlot(), ActionDecoder.key(item), ActionDecoder.count(item));
    }

    public static Outbound playerInventory(int inventoryIndex, String key, int count) {
        Outbound o = new Outbound(Outbound.Kind.SLOT);
        o.window = 0; // The player inventory is window 0.
        o.value = inventoryIndex; // raw wire index
        o.slot = InventoryMirror.fromInventoryIndex(inventoryIndex); // container slot numbering
        o.key = key;
        o.count = count;
        o.value2 = 1; // adopt-only: no state id shipped
        return o;
    }

    public static Outbound windowItems(WrapperPlayServerWindowItems w, Gate gate) {
        // Each item's index is its position in the packet list, so every stack keeps its window
        // slot number, empty ones included.
        List<Outbound.Item> items = new ArrayList<>();
        List<ItemStack> stacks = w.getItems();
        if (stacks != null) {
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack item = stacks.get(i);
                items.add(new Outbound.Item(i, ActionDecoder.key(item), ActionDecoder.count(item)));
            }
        }
        Optional<ItemStack> carried = w.getCarriedItem();
        // A null Optional and an empty one both mean no carried item. carriedKey is then null and
        // the count -1.
        ItemStack c = carried == null ? null : carried.orElse(null);
        return windowItems(
                w.getWindowId(),
                gate.serverHas(ClientVersion.V_1_17_1) ? w.getStateId() : -1,
                items,
                c == null ? null : ActionDecoder.key(c),
                c == null ? -1 : ActionDecoder.count(c));
    }

    public static Outbound windowItems(
            int window, int stateId, List<Outbound.Item> items, String carriedKey, int carriedCount) {
        Outbound o = new Outbound(Outbound.Kind.WINDOW_ITEMS);
        o.window = window;
        o.stateId = stateId;
        if (items != null) {
            o.items.addAll(items);
        }
        // count is the number of slots, not a stack size: 46 items give count 46. The carried
        // stack's key goes in key and its count in value.
        o.count = o.items.size();
        o.key = carriedKey;
        o.value = carriedCount;
        return o;
    }

    /** Server-driven cursor item change. */
    public static Outbound cursor(WrapperPlayServerSetCursorItem w) {
        ItemStack item = w.getStack();
        return cursor(ActionDecoder.key(item), ActionDecoder.count(item));
    }

    public static Outbound cursor(String key, int count) {
        Outbound o = new Outbound(Outbound.Kind.CURSOR);
        o.key = key;
        o.count = count;
        return o;
    }

    public static Outbound heldSlot(WrapperPlayServerHeldItemChange w) {
        Outbound o = new Outbound(Outbound.Kind.HELD_SLOT);
        o.slot = w.getSlot();
        return o;
    }

    public static Outbound openWindow(WrapperPlayServerOpenWindow w, Gate gate) {
        Outbound o = new Outbound(Outbound.Kind.OPEN_WINDOW);
        o.window = w.getContainerId();
        // From 1.14 on, only value (the type id) is set. Before 1.14, only key (the normalized
        // legacy name) is set.
        if (gate.serverHas(ClientVersion.V_1_14)) {
            o.value = w.getType();
        } else {
            // Pre-1.14 servers send a legacy type name instead of a type id.
            String legacy = w.getLegacyType();
            o.key = legacy == null ? "" : Codes.normalize(legacy);
        }
        return o;
    }

    public static Outbound closeWindow(WrapperPlayServerCloseWindow w) {
        Outbound o = new Outbound(Outbound.Kind.CLOSE_WINDOW);
        o.window = w.getWindowId();
        return o;
    }

    /** Block change sequence acknowledgement. */
    public static Outbound ack(WrapperPlayServerAcknowledgeBlockChanges w) {
        // Shares Kind.ACK with digAck; this variant fills only value.
        Outbound o = new Outbound(Outbound.Kind.ACK);
        o.value = w.getSequence();
        return o;
    }

    /**
     * Digging acknowledgement: the block position ({@code x/y/z}), the
     * digging action's lower-case enum name ({@code key}) and whether the
     * server accepted it ({@code value2}, 1/0).
     */
    public static Outbound digAck(WrapperPlayServerAcknowledgePlayerDigging w) {
        Outbound o = new Outbound(Outbound.Kind.ACK);
        Vector3i at = w.getBlockPosition();
        if (at != null) {
            o.x = at.getX();
            o.y = at.getY();
            o.z = at.getZ();
        }
        // Locale.ROOT keeps the lower-cased name independent of the default locale.
        o.key = w.getAction() == null ? "" : w.getAction().name().toLowerCase(Locale.ROOT);
        o.value2 = w.isSuccessful() ? 1 : 0;
        return o;
    }

    /** Break progress 0-9 / -1 clear; null outside NEAR. */
    public static Outbound breakProgress(WrapperPlayServerBlockBreakAnimation w, Near near) {
        Vector3i at = w.getBlockPosition();
        // There is no feed here, so progress outside NEAR is dropped entirely.
        if (at == null || !near.test(at.getX(), at.getY(), at.getZ())) {
            return null;
        }
        Outbound o = new Outbound(Outbound.Kind.BREAK_PROGRESS);
        o.entityId = w.getEntityId();
        o.x = at.getX();
        o.y = at.getY();
        o.z = at.getZ();
        int stage = w.getDestroyStage();
        // Stages outside 0..9 collapse to -1 (clear). For example, 10 or -5 both become -1.
        o.value = stage >= 0 && stage <= 9 ? stage : -1;
        return o;
    }
}
