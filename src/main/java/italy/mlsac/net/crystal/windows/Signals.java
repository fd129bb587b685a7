/*
 * Turns one EventRow into a typed Signal, dispatching on the row's table name and then, for
 * several tables, on its kind column. Every builder starts from base, which reads the shared
 * sequence, segment, timing, tick and transaction columns, then adds the columns of its own table.
 * Rows from a table not listed in from, or rows that fail a builder's filter, yield null, so
 * callers must expect null. The public helpers present, num, lng, integer, bool and str turn
 * loosely typed column values into primitives, substituting NaN, a fallback or an empty string
 * instead of throwing.
 */
package italy.mlsac.net.crystal.windows;

import italy.mlsac.net.crystal.events.Codes;
import italy.mlsac.net.crystal.events.EventRow;

public final class Signals {

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private Signals() {}

    /**
     * Returns null for a null row or a table name not listed here; pings and pongs share one
     * builder and differ only in the Type passed.
     */
    public static Signal from(EventRow row) {
        if (row == null) return null;
        final String table = row.table().name();
        return switch (table) {
            case "players" -> player(row);
            case "moves" -> move(row);
            case "actions" -> action(row);
            case "stimuli" -> stimulus(row);
            case "markers" -> marker(row);
            case "server" -> server(row);
            case "pings" -> ping(row, Signal.Type.PING);
            case "pongs" -> ping(row, Signal.Type.PONG);
            case "context" -> context(row);
            default -> null;
        };
    }


    /**
     * Missing or unparseable columns fall back to -1, except elapsed_ns which falls back to 0, so
     * -1 marks an absent sequence, segment, tick or transaction.
     */
    private static Signal base(Signal.Type type, EventRow row) {
        final Signal s = new Signal(type,
                lng(row.get("seq"), -1L),
                lng(row.get("segment_id"), -1L),
                lng(row.get("elapsed_ns"), 0L),
                lng(row.get("server_tick"), -1L));
        s.clientTick = lng(row.get("client_tick"), -1L);
        s.moves = lng(row.get("moves"), -1L);
        s.phaseNs = lng(row.get("phase_ns"), -1L);
        s.sentTxn = lng(row.get("sent_txn"), -1L);
        s.ackTxn = lng(row.get("ack_txn"), -1L);
        return s;
    }

    private static Signal move(EventRow row) {
        final String kind = str(row.get("kind"));
        // A tick_end row becomes a TICK_END signal carrying only the shared columns and its kind;
        // no rotation, position or cancel flag is read.
        if (kind.equals("tick_end")) {
            final Signal t = base(Signal.Type.TICK_END, row);
            t.kind = kind;
            return t;
        }
        final Signal s = base(Signal.Type.MOVE, row);
        s.kind = kind;
        s.hasRot = bool(row.get("has_rot"));
        s.hasPos = bool(row.get("has_pos"));
        s.cancelled = bool(row.get("cancelled"));
        // The rotation flag is re-derived from the values: if yaw or pitch is missing, num returns
        // NaN and hasRot ends false even when has_rot was set.
        if (s.hasRot) {
            s.yaw = num(row.get("yaw"));
            s.pitch = num(row.get("pitch"));
            s.hasRot = Double.isFinite(s.yaw) && Double.isFinite(s.pitch);
        }
        // Unlike rotation, the position flag is kept as read; any absent coordinate reads as NaN.
        if (s.hasPos) {
            s.x = num(row.get("x"));
            s.y = num(row.get("y"));
            s.z = num(row.get("z"));
        }
        return s;
    }

    /**
     * txn falls back to -1 when the column is absent.
     */
    private static Signal ping(EventRow row, Signal.Type type) {
        final Signal s = base(type, row);
        s.txn = lng(row.get("txn"), -1L);
        return s;
    }

    /**
     * Code-like columns go through integer with -1 for absent, while measurements go through num
     * and read NaN when absent, so both stay distinguishable from a real 0.
     */
    private static Signal context(EventRow row) {
        final Signal s = base(Signal.Type.CONTEXT, row);
        s.refSeq = lng(row.get("ref_seq"), -1L);
        s.kind = str(row.get("ref_kind"));
        s.worldValid = integer(row.get("world_valid"), -1);
        s.eyeX = num(row.get("eye_x"));
        s.eyeY = num(row.get("eye_y"));
        s.eyeZ = num(row.get("eye_z"));
        s.reachBlock = num(row.get("reach_block"));
        s.reachEntity = num(row.get("reach_entity"));
        s.yawPre = num(row.get("yaw_pre"));
        s.pitchPre = num(row.get("pitch_pre"));
        s.yawPost = num(row.get("yaw_post"));
        s.pitchPost = num(row.get("pitch_post"));
        s.postSource = integer(row.get("post_source"), -1);
        s.targetX = num(row.get("target_x"));
        s.targetY = num(row.get("target_y"));
        s.targetZ = num(row.get("target_z"));
        s.targetDist = num(row.get("target_dist"));
        s.faceVisible = integer(row.get("face_visible"), -1);
        s.throughWall = integer(row.get("through_wall"), -1);
        s.postHit = integer(row.get("post_hit"), -1);
        s.blockClass = integer(row.get("block_class"), -1);
        s.eyeHeight = num(row.get("eye_height"));
        return s;
    }

    private static Signal action(EventRow row) {
        final Signal s = base(Signal.Type.ACTION, row);
        s.kind = str(row.get("kind"));
        s.action = str(row.get("action"));
        s.mode = str(row.get("mode"));
        s.item = str(row.get("item"));
        s.itemClass = integer(row.get("item_class"), -1);
        s.cancelled = bool(row.get("cancelled"));
        s.mainClass = integer(row.get("main_class"), -1);
        s.offClass = integer(row.get("off_class"), -1);
        s.hand = integer(row.get("hand"), -1);
        s.slot = integer(row.get("slot"), -1);
        s.prevSlot = integer(row.get("prev_slot"), -1);
        s.button = integer(row.get("button"), -1);
        s.window = integer(row.get("window"), -1);
        s.inputFlags = integer(row.get("input_flags"), -1);
        s.insideBlock = integer(row.get("inside_block"), -1);
        s.entityState = integer(row.get("entity_state"), -1);
        s.cursorX = num(row.get("cursor_x"));
        s.cursorY = num(row.get("cursor_y"));
        s.cursorZ = num(row.get("cursor_z"));
        s.entityX = num(row.get("entity_x"));
        s.entityY = num(row.get("entity_y"));
        s.entityZ = num(row.get("entity_z"));
        // changed is read only for window_click rows; for other kinds the field keeps its initial
        // value.
        if (s.kind.equals("window_click")) s.changed = str(row.get("changed"));
        // Block coordinates are set only when all three are present; each is floored, so -0.5
        // becomes block -1 and 2.9 becomes 2.
        final Object x = row.get("x"), y = row.get("y"), z = row.get("z");
        if (present(x) && present(y) && present(z)) {
            s.hasBlock = true;
            s.bx = (int) Math.floor(num(x));
            s.by = (int) Math.floor(num(y));
            s.bz = (int) Math.floor(num(z));
        }
        s.face = integer(row.get("face"), -1);
        s.entityId = integer(row.get("entity_id"), -1);
        s.entityClass = integer(row.get("entity_class"), -1);
        return s;
    }

    /**
     * Keeps only the spawn, destroy, status and block kinds, each behind its own filter, and
     * returns null for every other row.
     */
    private static Signal stimulus(EventRow row) {
        final String kind = str(row.get("kind"));
        final int entityClass = integer(row.get("entity_class"), -1);
        final Signal s;
        switch (kind) {
            case "spawn": {
                // spawn and destroy are kept only for entity class 1; any other class, or a
                // missing class read as -1, drops the row.
                if (entityClass != 1) return null;
                s = base(Signal.Type.SPAWN, row);
                s.x = num(row.get("x"));
                s.y = num(row.get("y"));
                s.z = num(row.get("z"));
                break;
            }
            case "destroy": {
                if (entityClass != 1) return null;
                s = base(Signal.Type.DESTROY, row);
                break;
            }
            case "status": {
                // status rows pass only when value is 35 and self is true, so the signal always
                // records those two values.
                if (integer(row.get("value"), -1) != 35 || !bool(row.get("self"))) {
                    return null;
                }
                s = base(Signal.Type.POP, row);
                s.self = true;
                s.value = 35;
                break;
            }
            case "block": {
                final int bn = integer(row.get("block_new"), -1);
                final int bo = integer(row.get("block_old"), -1);
                // A block change is kept if either the new or the old block code is 3, e.g. new 3
                // with old 0 passes while new 0 with old 5 is dropped; it also needs all three
                // coordinates.
                if (bn != 3 && bo != 3) return null;
                final Object x = row.get("x"), y = row.get("y"), z = row.get("z");
                if (present(x) && present(y) && present(z)) {
                    s = base(Signal.Type.BLOCK, row);
                    s.hasBlock = true;
                    s.bx = (int) Math.floor(num(x));
                    s.by = (int) Math.floor(num(y));
                    s.bz = (int) Math.floor(num(z));
                } else {
                    return null;
                }
                s.blockNew = bn;
                s.blockOld = bo;
                s.charges = integer(row.get("charges"), -1);
                break;
            }
            default:
                return null;
        }
        // Shared fields are filled after the switch; entityClass reuses the value read before it
        // rather than reading the column again.
        s.kind = kind;
        s.entityId = integer(row.get("entity_id"), -1);
        s.entityClass = entityClass;
        return s;
    }

    private static Signal server(EventRow row) {
        final String kind = str(row.get("kind"));
        // place_result is handled before the entity_self check, so placement results pass whatever
        // entity_self says; damage and resurrect require it to be true.
        if (kind.equals("place_result")) return placed(row);
        if (!bool(row.get("entity_self"))) return null; // only your own
        final Signal s;
        if (kind.equals("damage")) {
            s = base(Signal.Type.DAMAGE, row);
        } else if (kind.equals("resurrect")) {
            s = base(Signal.Type.RESURRECT, row);
        } else {
            return null;
        }
        s.kind = kind;
        s.cancelled = bool(row.get("cancelled"));
        s.cause = str(row.get("cause"));
        s.otherType = str(row.get("other_type"));
        s.otherSelf = bool(row.get("other_self"));
        return s;
    }

    private static Signal placed(EventRow row) {
        final Object x = row.get("x"), y = row.get("y"), z = row.get("z");
        if (!present(x) || !present(y) || !present(z)) return null; // need the spot
        final Signal s = base(Signal.Type.PLACED, row);
        s.kind = "place_result";
        s.cancelled = bool(row.get("cancelled"));
        // The item comes from the key column passed through Codes.normalize, whereas action
        // signals store item as read.
        s.item = Codes.normalize(str(row.get("key")));
        s.otherType = str(row.get("other_type"));
        s.hand = integer(row.get("hand"), -1);
        s.hasBlock = true;
        s.bx = (int) Math.floor(num(x));
        s.by = (int) Math.floor(num(y));
        s.bz = (int) Math.floor(num(z));
        return s;
    }

    private static Signal player(EventRow row) {
        final boolean self = bool(row.get("self"));
        // A missing self column reads false and yields OTHER.
        final Signal s = base(self ? Signal.Type.SELF : Signal.Type.OTHER, row);
        s.entityId = integer(row.get("entity_id"), -1);
        s.x = num(row.get("x"));
        s.y = num(row.get("y"));
        s.z = num(row.get("z"));
        s.width = num(row.get("width"));
        s.height = num(row.get("height"));
        s.alive = bool(row.get("alive"));
        s.gameMode = integer(row.get("game_mode"), -1);
        s.dist = num(row.get("dist"));
        return s;
    }

    private static Signal marker(EventRow row) {
        final Signal s = base(Signal.Type.MARKER, row);
        // For markers, kind holds the source column rather than a kind column.
        s.kind = str(row.get("source"));
        s.text = str(row.get("text"));
        return s;
    }

    /**
     * Null, an empty character sequence and a NaN or infinite number count as absent; any other
     * value, including a whitespace-only string or a non-numeric object, counts as present.
     */
    public static boolean present(Object v) {
        if (v == null) return false;
        if (v instanceof CharSequence cs) {
            return cs.length() > 0;
        }
        if (v instanceof Number n) {
            return Double.isFinite(n.doubleValue());
        }
        return true;
    }

    /**
     * Null, blank or unparseable text and non-finite Double, Float or parsed values give NaN;
     * other Number types return doubleValue unchanged, and booleans map to 1.0 and 0.0.
     */
    public static double num(Object v) {
        if (v == null) return Double.NaN;
        if (v instanceof Double d) {
            return Double.isFinite(d) ? d : Double.NaN;
        }
        if (v instanceof Float f) {
            // Going through Float.toString keeps the shortest decimal form, so 0.1f yields 0.1
            // instead of 0.10000000149011612.
            return Float.isFinite(f) ? Double.parseDouble(Float.toString(f)) : Double.NaN;
        }
        if (v instanceof Number n) {
            return n.doubleValue();
        }
        if (v instanceof Boolean b) {
            return b ? 1.0 : 0.0;
        }
        final String text = v.toString().trim();
        if (text.isEmpty()) return Double.NaN;
        try {
            final double d = Double.parseDouble(text);
            return Double.isFinite(d) ? d : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static long lng(Object v, long fallback) {
        if (v == null) return fallback;
        // Integral boxes convert exactly; other numbers are truncated toward zero, e.g. 2.9 gives
        // 2, and non-finite ones give the fallback.
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean b) {
            return b ? 1L : 0L;
        }
        if (v instanceof Number n) {
            final double d = n.doubleValue();
            return Double.isFinite(d) ? (long) d : fallback;
        }
        final String text = v.toString().trim();
        if (text.isEmpty()) return fallback;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Text that is not a plain long, such as "2.9" or "1e3", is parsed as a double and
            // truncated, giving 2 and 1000; unparseable text gives the fallback.
            final double d = num(text);
            return Double.isFinite(d) ? (long) d : fallback;
        }
    }

    public static int integer(Object v, int fallback) {
        // Values outside int range fall back rather than wrap, e.g. 3000000000 returns the
        // fallback instead of a negative int.
        final long l = lng(v, fallback);
        return (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) ? (int) l : fallback;
    }

    /**
     * Only Boolean true, a trimmed "1" or any-case "true" string, or a nonzero number give true;
     * null and other objects give false.
     */
    public static boolean bool(Object v) {
        if (v instanceof Boolean b) {
            return b;
        }
        if (v instanceof CharSequence cs) {
            final String t = cs.toString().trim();
            return t.equals("1") || t.equalsIgnoreCase("true");
        }
        return v instanceof Number n && n.doubleValue() != 0.0;
    }

    public static String str(Object v) {
        // Null yields the empty string without calling EventRow.clean; other values are cleaned
        // from their toString.
        if (v == null) return "";
        return EventRow.clean(v.toString());
    }
}
