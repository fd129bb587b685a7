package italy.mlsac.net.crystal.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one outbound packet, filled by the outbound observer. Unset numbers are NaN or -1;
 * variable-length parts have their own lists.
 */
public final class Outbound {
    public final Kind kind;
    /**
     * -1 and NaN mark unset fields. A NaN passed to EventRow.append as a Double or Float writes an
     * empty cell.
     */
    public int entityId = -1;
    public String key;
    /** NaN means unobserved for optional geometry/physics values. */
    public double x = Double.NaN;
    public double y = Double.NaN;
    public double z = Double.NaN;
    public double vx = Double.NaN;
    public double vy = Double.NaN;
    public double vz = Double.NaN;
    public float power = Float.NaN;
    public int value = -1;
    public int value2 = -1;
    public int slot = -1;
    public int window = -1;
    public int stateId = -1;
    public int count = -1;
    public float health = Float.NaN;
    public int food = -1;
    public float saturation = Float.NaN;
    /**
     * The array starts empty rather than null, so readers can iterate without a check.
     */
    public int[] ids = new int[0];
    public final List<BlockChange> blocks = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();

    public Outbound(Kind kind) { this.kind = kind; }

    public enum Kind {
        /**
         * The twelve kinds above OPEN_WINDOW ask for a probe; the four after it do not.
         */
        SPAWN("spawn", true),
        DESTROY("destroy", true),
        BLOCK("block", true),
        EXPLOSION("explosion", true),
        STATUS("status", true),
        HEALTH("health", true),
        VELOCITY("velocity", true),
        DAMAGE("damage", true),
        SLOT("slot", true),
        WINDOW_ITEMS("window_items", true),
        CURSOR("cursor", true),
        HELD_SLOT("held_slot", true),
        // Kinds that do not ask for a probe.
        OPEN_WINDOW("open_window", false),
        CLOSE_WINDOW("close_window", false),
        ACK("ack", false),
        BREAK_PROGRESS("break_progress", false);

        private final String code;
        private final boolean probe;
        Kind(String code, boolean probe) { this.code = code; this.probe = probe; }
        public String code() { return code; }
        /** Whether this kind asks for a probe. */
        public boolean wantsProbe() { return probe; }
    }

    public record BlockChange(int x, int y, int z, String key, boolean solid, int charges) {
        /**
         * The block class depends on both the key and the solid flag, not the key alone.
         */
        int blockClass() { return Codes.block(key, solid); }
    }

    public record Item(int slot, String key, int count) {}
}
