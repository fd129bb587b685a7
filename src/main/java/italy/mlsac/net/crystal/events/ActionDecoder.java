/*
 * Turns packetevents client packet wrappers into Action objects, with one static factory per
 * packet type. Each factory reads only the fields the client's protocol version sends, which it
 * checks through the Gate, and stores -1 for the rest so an absent value is never mistaken for
 * zero. Small helpers turn hands, faces, optional flags, enum names and item stacks into ints and
 * lowercase strings. Window clicks sort their changed slots by slot number and keep at most
 * MAX_CHANGED_SLOTS of them.
 */
package italy.mlsac.net.crystal.events;

import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.util.Vector3f;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAttack;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientClickWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientCloseWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientEntityAction;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItem;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItemFromBlock;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItemFromEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerDigging;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerInput;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientUseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public final class ActionDecoder {

    /**
     * The most slot entries kept on one window click. Entries past the lowest-numbered sixteen are
     * dropped, while changedCount still holds the full number.
     */
    public static final int MAX_CHANGED_SLOTS = 16;

    private ActionDecoder() {
    }

    public static Action place(WrapperPlayClientPlayerBlockPlacement p, Gate gate) {
        Action a = new Action(Action.Kind.PLACE);
        // Clients older than 1.9 get -1 rather than 0, so they are not confused with a main-hand
        // placement.
        a.hand = gate.has(ClientVersion.V_1_9) ? hand(p.getHand()) : -1;
        Vector3i at = p.getBlockPosition();
        if (at != null) {
            a.x = at.getX();
            a.y = at.getY();
            a.z = at.getZ();
        }
        a.face = face(p.getFaceId());
        Vector3f cursor = p.getCursorPosition();
        if (cursor != null) {
            a.cursorX = cursor.getX();
            a.cursorY = cursor.getY();
            a.cursorZ = cursor.getZ();
        }
        // Each field is read only from the version that sends it; before that version the value is
        // -1, not a parsed default.
        a.insideBlock = gate.has(ClientVersion.V_1_14) ? flag(p.getInsideBlock()) : -1;
        a.borderHit = gate.has(ClientVersion.V_1_21_2) ? flag(p.getWorldBorderHit()) : -1;
        a.sequence = gate.has(ClientVersion.V_1_19) ? p.getSequence() : -1;
        return a;
    }

    public static Action useItem(WrapperPlayClientUseItem p, Gate gate) {
        Action a = new Action(Action.Kind.USE_ITEM);
        a.hand = hand(p.getHand());
        a.sequence = gate.has(ClientVersion.V_1_19) ? p.getSequence() : -1;
        // On older clients the rotation stays null rather than -1.
        if (gate.has(ClientVersion.V_1_21)) {
            a.useYaw = p.getYaw();
            a.usePitch = p.getPitch();
        }
        return a;
    }

    public static Action dig(WrapperPlayClientPlayerDigging p, Gate gate) {
        Action a = new Action(Action.Kind.DIG);
        // Enum names are lowercased, so START_DIGGING becomes start_digging, which is the form
        // that Action.isDig and blockTarget match against.
        a.action = name(p.getAction());
        Vector3i at = p.getBlockPosition();
        if (at != null) {
            a.x = at.getX();
            a.y = at.getY();
            a.z = at.getZ();
        }
        a.face = face(p.getBlockFaceId());
        a.sequence = gate.has(ClientVersion.V_1_19) ? p.getSequence() : -1;
        return a;
    }

    public static Action interact(WrapperPlayClientInteractEntity p, Gate gate) {
        Action a = new Action(Action.Kind.INTERACT);
        a.entityId = p.getEntityId();
        WrapperPlayClientInteractEntity.InteractAction act = p.getAction();
        a.action = name(act);
        boolean attack = act == WrapperPlayClientInteractEntity.InteractAction.ATTACK;
        // Attacks carry no hand, so hand is -1 for them on every version.
        a.hand = !attack && gate.has(ClientVersion.V_1_9) ? hand(p.getHand()) : -1;
        // Only INTERACT_AT carries a hit point; other actions leave hitX, hitY and hitZ null.
        if (act == WrapperPlayClientInteractEntity.InteractAction.INTERACT_AT) {
            Vector3d at = p.getLocation();
            if (at != null) {
                a.hitX = at.getX();
                a.hitY = at.getY();
                a.hitZ = at.getZ();
            }
        }
        a.sneaking = gate.has(ClientVersion.V_1_16) ? flag(p.isSneaking()) : -1;
        return a;
    }

    /**
     * Builds the same shape as an ATTACK interact, whose action also lowercases to attack, so
     * isAttack and entityTarget treat both packet forms alike.
     */
    public static Action attack(WrapperPlayClientAttack p) {
        Action a = new Action(Action.Kind.INTERACT);
        a.entityId = p.getEntityId();
        a.action = "attack";
        a.hand = -1;
        a.sneaking = -1;
        return a;
    }

    public static Action swing(WrapperPlayClientAnimation p) {
        Action a = new Action(Action.Kind.SWING);
        a.hand = hand(p.getHand());
        return a;
    }

    public static Action heldSlot(WrapperPlayClientHeldItemChange p) {
        Action a = new Action(Action.Kind.HELD_SLOT);
        a.slot = p.getSlot();
        return a;
    }

    /**
     * Changed slots are read only from 1.17 clients. The TreeMap orders them by slot, and
     * changedCount is the map size, or -1 when the slots are absent. The state id needs 1.17.1,
     * and an empty Optional also gives -1.
     */
    public static Action windowClick(WrapperPlayClientClickWindow p, Gate gate) {
        List<Action.SlotItem> changed = new ArrayList<>();
        int changedCount = -1;
        if (gate.has(ClientVersion.V_1_17)) {
            Optional<Map<Integer, ItemStack>> slots = p.getSlots();
            if (slots != null && slots.isPresent()) {
                Map<Integer, ItemStack> sorted = new TreeMap<>(slots.get());
                changedCount = sorted.size();
                for (Map.Entry<Integer, ItemStack> entry : sorted.entrySet()) {
                    ItemStack stack = entry.getValue();
                    changed.add(new Action.SlotItem(entry.getKey(), key(stack), count(stack)));
                }
            }
        }
        ItemStack carried = p.getCarriedItemStack();
        // Delegates to the plain-value overload, which copies, sorts and caps the list.
        return windowClick(p.getWindowId(),
                gate.has(ClientVersion.V_1_17_1) ? orMinus(p.getStateId()) : -1,
                p.getSlot(),
                p.getButton(),
                name(p.getWindowClickType()),
                changedCount,
                changed,
                key(carried),
                count(carried));
    }

    /**
     * Takes plain values, so it works without a packet wrapper. The list is copied and sorted by
     * slot before the cap. With 20 changed slots, only the 16 lowest-numbered are kept and
     * changedCount stays 20. A null list leaves changed empty.
     */
    public static Action windowClick(int window, int stateId, int slot, int button, String mode,
                                     int changedCount, List<Action.SlotItem> changed, String carried, int carriedCount) {
        Action a = new Action(Action.Kind.WINDOW_CLICK);
        a.window = window;
        a.stateId = stateId;
        a.slot = slot;
        a.button = button;
        a.mode = mode;
        a.changedCount = changedCount;
        if (changed != null) {
            List<Action.SlotItem> sorted = new ArrayList<>(changed);
            sorted.sort((left, right) -> Integer.compare(left.slot(), right.slot()));
            for (Action.SlotItem item : sorted) {
                if (a.changed.size() >= MAX_CHANGED_SLOTS) break;
                a.changed.add(item);
            }
        }
        a.carried = carried;
        a.carriedCount = carriedCount;
        return a;
    }

    public static Action closeWindow(WrapperPlayClientCloseWindow p) {
        Action a = new Action(Action.Kind.CLOSE_WINDOW);
        a.window = p.getWindowId();
        return a;
    }

    public static Action pickSlot(WrapperPlayClientPickItem p) {
        Action a = new Action(Action.Kind.PICK_ITEM);
        a.action = "slot";
        a.value = p.getSlot();
        return a;
    }

    public static Action pickBlock(WrapperPlayClientPickItemFromBlock p) {
        Action a = new Action(Action.Kind.PICK_ITEM);
        a.action = "block";
        Vector3i at = p.getBlockPos();
        if (at != null) {
            a.x = at.getX();
            a.y = at.getY();
            a.z = at.getZ();
        }
        return a;
    }

    public static Action pickEntity(WrapperPlayClientPickItemFromEntity p) {
        Action a = new Action(Action.Kind.PICK_ITEM);
        a.action = "entity";
        a.entityId = p.getEntityId();
        return a;
    }

    public static Action entityAction(WrapperPlayClientEntityAction p) {
        Action a = new Action(Action.Kind.ENTITY_ACTION);
        a.action = name(p.getAction());
        a.value = p.getJumpBoost();
        return a;
    }

    public static Action input(WrapperPlayClientPlayerInput p) {
        Action a = new Action(Action.Kind.INPUT);
        // Each key sets one bit: forward 1, backward 2, left 4, right 8, jump 16, shift 32 and
        // sprint 64. For example, forward plus sprint gives 65.
        a.inputFlags = (p.isForward() ? 1 : 0) | (p.isBackward() ? 2 : 0) | (p.isLeft() ? 4 : 0)
                | (p.isRight() ? 8 : 0) | (p.isJump() ? 16 : 0) | (p.isShift() ? 32 : 0)
                | (p.isSprint() ? 64 : 0);
        return a;
    }

    public static Action teleportConfirm(WrapperPlayClientTeleportConfirm p) {
        Action a = new Action(Action.Kind.TELEPORT_CONFIRM);
        a.value = p.getTeleportId();
        return a;
    }

    /**
     * A null hand gives -1, the off hand gives 1, and any other hand gives 0.
     */
    static int hand(InteractionHand hand) {
        if (hand == null) return -1;
        return hand == InteractionHand.OFF_HAND ? 1 : 0;
    }

    /**
     * Keeps the face ids 0 to 5 as they are; any other id, such as 6 or -1, becomes -1.
     */
    static int face(int id) {
        return id >= 0 && id <= 5 ? id : -1;
    }

    /**
     * A three-way value: -1 when the Optional is null or empty, 1 for true and 0 for false.
     */
    static int flag(Optional<Boolean> value) {
        if (value == null || value.isEmpty()) return -1;
        return value.get() ? 1 : 0;
    }

    static int orMinus(Optional<Integer> value) {
        return value == null || value.isEmpty() ? -1 : value.get();
    }

    /**
     * A null value becomes unknown. Locale.ROOT keeps the lowercasing independent of the server's
     * default locale.
     */
    static String name(Enum<?> value) {
        return value == null ? "unknown" : value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns an empty string for a null stack or a lookup that throws, and air for an empty stack
     * or one with no type. Otherwise it returns the type name passed through Codes.normalize.
     */
    public static String key(ItemStack stack) {
        if (stack == null) return "";
        try {
            if (stack.isEmpty() || stack.getType() == null) return "air";
            return Codes.normalize(stack.getType().getName().toString());
        } catch (RuntimeException unsupported) {
            return "";
        }
    }

    /**
     * Returns -1 for a null stack or a lookup that throws, 0 for an empty stack, and the stack
     * amount otherwise.
     */
    public static int count(ItemStack stack) {
        if (stack == null) return -1;
        try {
            return stack.isEmpty() ? 0 : stack.getAmount();
        } catch (RuntimeException unsupported) {
            return -1;
        }
    }
}
