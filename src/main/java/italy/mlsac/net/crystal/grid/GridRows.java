/*
 * Turns recorded rows into grid rows. from() picks a builder by the row's table name, and a null
 * return means the recording makes no grid row. event() fills the fields shared by the action,
 * stimulus, move and server builders: sequence, time, clock and pending count. Those builders then
 * set a type string with a table prefix ("a:", "s:", "m:", "v:") that GridSpec.mask reads. txn()
 * and context() build their own roles, and context() measures aim against the target with angle().
 */
package italy.mlsac.net.crystal.grid;

import italy.mlsac.net.crystal.events.EventRow;
import italy.mlsac.net.crystal.features.FeatureTape;
import italy.mlsac.net.crystal.windows.Signals;

import java.util.Set;

/** Classifies recorded rows into grid rows by their table, and decides whether one makes a grid row
 *  at all. */
public final class GridRows {

    /**
     * Server kinds listed here make no grid row; server() returns null for them before building
     * anything.
     */
    private static final Set<String> SERVER_SKIP = Set.of(
        "held_event", "interact_event", "inventory_open", "inventory_close");

    private GridRows() {}

    /** The row a recording becomes, or null when it makes none. */
    public static GridRow from(EventRow row) {
        // A null recording, like an unknown table, gives null, so callers must skip null results.
        if (row == null) return null;
        switch (row.table().name()) {
            case "actions": return action(row);
            case "stimuli": return stimulus(row);
            case "moves":   return move(row);
            case "server":  return server(row);
            case "context": return context(row);
            case "pings":   return txn(row, GridRow.Role.PING);
            case "pongs":   return txn(row, GridRow.Role.PONG);
            default:        return null;
        }
    }

    private static GridRow event(EventRow row) {
        // A missing seq becomes -1 and a missing elapsed_ns becomes 0.
        GridRow g = new GridRow(GridRow.Role.EVENT,
            Signals.lng(row.get("seq"), -1), Signals.lng(row.get("elapsed_ns"), 0));
        long ct = Signals.lng(row.get("client_tick"), -1); // the client-side clock, else the move count
        g.ct = ct >= 0 ? ct : Signals.lng(row.get("moves"), -1);
        // transactions sent but not yet acknowledged; 0 when either count is missing
        double p = Signals.num(row.get("sent_txn")) - Signals.num(row.get("ack_txn"));
        p = Double.isNaN(p) ? 0 : Math.max(p, 0);
        g.pending = (float) (Math.min(Math.max(p, 0), 20) / 5D);
        return g;
    }

    private static GridRow action(EventRow row) {
        GridRow g = event(row);
        String kind = Signals.str(row.get("kind")), action = Signals.str(row.get("action"));
        // Only these three kinds add the action to the type, so kind "interact" with action
        // "attack" becomes "a:interact:attack", which mask maps to the attack channel; a place
        // stays "a:place".
        boolean sub = kind.equals("dig") || kind.equals("interact") || kind.equals("entity_action");
        g.type = "a:" + kind + (sub ? ":" + action : "");
        g.item = Signals.integer(row.get("item_class"), -1);
        g.entityId = Signals.integer(row.get("entity_id"), -1);
        // The attack counts as a crystal attack only when entity_class is 1, the class
        // spawnCrystal also tests below.
        g.attackCrystal = kind.equals("interact") && action.equals("attack")
            && Signals.integer(row.get("entity_class"), -1) == 1;
        g.action = true;
        g.window = Signals.integer(row.get("window"), -1);
        g.mode = Signals.str(row.get("mode"));
        g.button = Signals.integer(row.get("button"), -1);
        // The changed text is only checked on window clicks; other kinds leave totemToOffhand
        // false.
        g.totemToOffhand = kind.equals("window_click") && FeatureTape.changedPutsTotemInOffhand(Signals.str(row.get("changed")));
        g.mainClass = Signals.integer(row.get("main_class"), -1);
        g.offClass = Signals.integer(row.get("off_class"), -1);
        g.tickKnown = Signals.lng(row.get("client_tick"), -1) >= 0;
        g.place = kind.equals("place");
        g.heldSlot = kind.equals("held_slot");
        if (g.attackCrystal) { // the target crystal; other kinds stay NaN
            g.entityX = CsvFloat.value(row.get("entity_x"));
            g.entityY = CsvFloat.value(row.get("entity_y"));
            g.entityZ = CsvFloat.value(row.get("entity_z"));
            g.ageTicks = Signals.num(row.get("entity_age_ticks"));
        }
        return g;
    }

    private static GridRow stimulus(EventRow row) {
        GridRow g = event(row);
        String kind = Signals.str(row.get("kind"));
        g.stimulus = true;
        int cls = Signals.integer(row.get("entity_class"), -1);
        switch (kind) {
            case "spawn": case "destroy": case "status": case "damage":
                // The class and a trailing "s" for self go into the type, so a crystal spawned on
                // self becomes "s:spawn:1s" and a missing class gives "s:spawn:-1".
                g.type = "s:" + kind + ":" + cls + (selfFlag(row.get("self")) ? "s" : ""); break;
            // Block stimuli are keyed by the new block value rather than by the entity class.
            case "block": g.type = "s:block:" + Signals.integer(row.get("block_new"), -1); break;
            default:      g.type = "s:" + kind;
        }
        g.item = Signals.integer(row.get("item_class"), -1);
        g.entityId = Signals.integer(row.get("entity_id"), -1);
        g.spawnCrystal = kind.equals("spawn") && cls == 1;
        // A self pop needs a status stimulus whose value is 35 and whose self flag is set.
        g.selfPop = kind.equals("status")
            && Signals.integer(row.get("value"), -1) == 35 && selfFlag(row.get("self"));
        return g;
    }

    /**
     * Only a value that reads as exactly 1 counts as self; null and text that is not a number give
     * false.
     */
    private static boolean selfFlag(Object v) {
        if (v == null) return false;
        double d = Signals.num(v);
        return d == 1; // NaN compares false here
    }

    private static GridRow move(EventRow row) {
        if (!Signals.str(row.get("kind")).equals("move")) return null; // only move rows make a grid row
        GridRow g = event(row);
        // has_rot 1 and has_pos 1 give "m:rp", one of them gives "m:r" or "m:p", and neither gives
        // "m:none".
        String t = "m:" + (Signals.num(row.get("has_rot")) == 1 ? "r" : "")
                        + (Signals.num(row.get("has_pos")) == 1 ? "p" : "");
        g.type = t.equals("m:") ? "m:none" : t;
        if (Signals.num(row.get("has_rot")) == 1) {        // rotation carried on a move packet
            g.rotation = true;
            g.yaw = CsvFloat.value(row.get("yaw"));
            g.pitch = CsvFloat.value(row.get("pitch"));
        }
        return g;
    }

    private static GridRow server(EventRow row) {
        String kind = Signals.str(row.get("kind"));
        if (SERVER_SKIP.contains(kind)) return null;
        GridRow g = event(row);
        g.type = "v:" + kind;
        g.item = Signals.integer(row.get("item_class"), -1);
        return g;
    }

    /**
     * Ping and pong rows keep only the transaction id and clock; type stays empty and pending
     * stays 0.
     */
    private static GridRow txn(EventRow row, GridRow.Role role) {
        GridRow g = new GridRow(role, Signals.lng(row.get("seq"), -1), Signals.lng(row.get("elapsed_ns"), 0));
        g.txn = Signals.lng(row.get("txn"), -1);
        long ct = Signals.lng(row.get("client_tick"), -1); // the client-side clock, else the move count
        g.ct = ct >= 0 ? ct : Signals.lng(row.get("moves"), -1);
        return g;
    }

    private static GridRow context(EventRow row) {
        GridRow g = new GridRow(GridRow.Role.CONTEXT, Signals.lng(row.get("seq"), -1), Signals.lng(row.get("elapsed_ns"), 0));
        g.refSeq = Signals.lng(row.get("ref_seq"), -1);
        double ex = CsvFloat.value(row.get("eye_x")), ey = CsvFloat.value(row.get("eye_y")), ez = CsvFloat.value(row.get("eye_z"));
        // The target is made relative to the eye, so the vector points from the eye to the target.
        double tx = CsvFloat.value(row.get("target_x")) - ex, ty = CsvFloat.value(row.get("target_y")) - ey, tz = CsvFloat.value(row.get("target_z")) - ez;
        double src = Signals.num(row.get("post_source"));
        // A missing post_source is NaN and fails the test, so only a positive recorded value marks
        // the post view as known.
        boolean trusted = !Double.isNaN(src) && src > 0;
        double yawPost = CsvFloat.value(row.get("yaw_post")), pitchPost = CsvFloat.value(row.get("pitch_post"));
        double yawPre = CsvFloat.value(row.get("yaw_pre")), pitchPre = CsvFloat.value(row.get("pitch_pre"));
        // the post angle needs a recorded post view; without one it is NaN
        double angPost = trusted ? GridRows.angle(yawPost, pitchPost, tx, ty, tz) : Double.NaN;
        // The pre angle is always computed; any NaN coordinate or angle makes it NaN.
        double angPre = GridRows.angle(yawPre, pitchPre, tx, ty, tz);
        g.eyeX = ex;
        g.eyeY = ey;
        g.eyeZ = ez;
        g.yawPre = yawPre;
        g.pitchPre = pitchPre;
        g.yawPost = yawPost;
        g.pitchPost = pitchPost;
        g.postKnown = trusted;
        // angle clamped to [0,180] and snap to [-90,90], both scaled by 1/30; unknown values become 0
        double angScore = Double.isNaN(angPost) ? Double.NaN : Math.min(Math.max(angPost, 0), 180) / 30D;
        double snapScore = angPre - angPost;
        snapScore = Double.isNaN(snapScore) ? Double.NaN : Math.min(Math.max(snapScore, -90), 90) / 30D;
        double tw = CsvFloat.value(row.get("through_wall"));
        // A missing through_wall becomes 0 and negatives are raised to 0.
        tw = Double.isNaN(tw) ? 0 : Math.max(tw, 0);
        double fv = Signals.num(row.get("face_visible")); // NaN when it was not computed
        // NaN scores are stored as 0, so an unknown angle looks like a perfect aim unless
        // postKnown is checked.
        g.angPost = (float) (Double.isNaN(angScore) ? 0 : angScore);
        g.snap = (float) (Double.isNaN(snapScore) ? 0 : snapScore);
        g.wall = (float) tw;
        g.faceHidden = !Double.isNaN(fv) && fv == 0; // only a recorded 0 says hidden
        return g;
    }

    /** Degrees between the view direction and the vector to the target. */
    static double angle(double yaw, double pitch, double bx, double by, double bz) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        // The view vector has unit length; yaw 0 and pitch 0 give (0,0,1), and a positive pitch
        // makes ay negative.
        double ax = -Math.sin(y) * Math.cos(p), ay = -Math.sin(p), az = Math.cos(y) * Math.cos(p); // the view direction
        // atan2 of the cross product's length and the dot product
        double cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
        double s = Math.sqrt(cx * cx + cy * cy + cz * cz), c = ax * bx + ay * by + az * bz;
        // atan2 gives 0 to 180 degrees without normalizing the target; yaw 0 and pitch 0 with
        // target (0,5,0) give cross (-5,0,0) and dot 0, so 90 degrees. A zero target gives 0.
        return Math.toDegrees(Math.atan2(s, c));
    }
}
