/*
 * A mutable record of one decoded client packet, tagged by Kind. Only the fields that matter for
 * that kind are set, and the rest stay null. Boxed types let null mean that a field was never
 * filled in, while the decoders store -1 when the client version does not send a field. The
 * predicates classify attacks, dig steps and block or entity targets, and changedText renders the
 * kept slot changes as text.
 */
package italy.mlsac.net.crystal.events;

import java.util.ArrayList;
import java.util.List;

public final class Action {
    public final Kind kind;
    public Integer hand;
    public Integer x, y, z, face;
    public Float cursorX, cursorY, cursorZ;
    public Integer insideBlock, borderHit;
    public Integer sequence;
    public String action;
    public Integer entityId;
    public Double hitX, hitY, hitZ;
    public Integer sneaking;
    public Integer slot;
    public Integer button;
    public String mode;
    public Integer window, stateId, changedCount;
    public final List<SlotItem> changed = new ArrayList<>();
    public String carried;
    public Integer carriedCount;
    public Integer inputFlags;
    public Integer value;
    public Float useYaw, usePitch;

    public Action(Kind kind) {
        this.kind = kind;
    }

    public boolean isAttack() {
        return kind == Kind.INTERACT && "attack".equals(action);
    }

    public boolean isDig(String name) {
        return kind == Kind.DIG && name.equals(action);
    }

    /**
     * A place counts whenever it carries a position. A dig counts only for the three digging steps
     * listed here, so other dig actions are excluded even when they have coordinates.
     */
    public boolean blockTarget() {
        if (kind == Kind.PLACE) return x != null;
        return kind == Kind.DIG && x != null && ("start_digging".equals(action)
                || "cancelled_digging".equals(action) || "finished_digging".equals(action));
    }

    public boolean entityTarget() {
        return kind == Kind.INTERACT && entityId != null;
    }

    /**
     * Returns null when no count was recorded, and an empty string when a count exists but no
     * slots were kept. Otherwise it returns slot:key:count entries joined by semicolons, in list
     * order.
     */
    String changedText() {
        if (changed.isEmpty()) return changedCount == null ? null : "";
        StringBuilder out = new StringBuilder();
        for (SlotItem item : changed) {
            if (out.length() > 0) out.append(';');
            out.append(item.encoded());
        }
        return out.toString();
    }

    public enum Kind {
        PLACE("place"),
        USE_ITEM("use_item"),
        DIG("dig"),
        INTERACT("interact"),
        SWING("swing"),
        HELD_SLOT("held_slot"),
        WINDOW_CLICK("window_click"),
        CLOSE_WINDOW("close_window"),
        PICK_ITEM("pick_item"),
        ENTITY_ACTION("entity_action"),
        INPUT("input"),
        TELEPORT_CONFIRM("teleport_confirm");

        /**
         * The lowercase code of the kind, kept separate from the enum constant name.
         */
        private final String code;

        Kind(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }
    }

    /**
     * The key is normalized only when encoded, not when stored, so the slot() and key() accessors
     * return the raw values.
     */
    public record SlotItem(int slot, String key, int count) {
        String encoded() {
            return slot + ":" + Codes.normalize(key) + ":" + count;
        }
    }
}
