/*
 * Carries one event of the stream. The constructor fixes the type, sequence, segment, elapsed time
 * and server tick, while every other field is public and mutable, filled in afterwards by whoever
 * builds the signal. Unset numeric fields default to -1 or NaN, and text fields to the empty
 * string. gridOnly wraps a GridRow as a GRID signal, and ct picks whichever tick measure is known.
 */
package italy.mlsac.net.crystal.windows;

import italy.mlsac.net.crystal.grid.GridRow;

/**
 * One signal of the event stream with the fields a slice needs; unset numeric fields are -1 or NaN.
 */
public final class Signal {

    public enum Type {
        ACTION, SPAWN, DESTROY, BLOCK, SELF, OTHER, DAMAGE, RESURRECT, MARKER, MOVE, TICK_END, PING, PONG, POP, CONTEXT, GRID, PLACED;

        /** Types up to and including {@code MARKER} are engine signals. */
        public boolean engine() {
            // This depends on declaration order: ACTION through MARKER (ordinals 0 to 8) are
            // engine types, so inserting or moving a constant before MARKER changes which types
            // count.
            return ordinal() <= MARKER.ordinal();
        }
    }

    public final Type type;
    public final long seq;
    public final long segment;
    public final long elapsedNs;
    public final long serverTick;

    public long clientTick = -1, moves = -1;
    public long phaseNs = -1;
    public long sentTxn = -1, ackTxn = -1;

    public boolean legacy;
    public int order;

    public String kind = "";
    public String action = "";
    public String mode = "";
    public String item = "";
    public String text = "";
    public String cause = "";
    public String otherType = "";
    public String changed = "";
    public boolean hasBlock;
    /**
     * The block coordinates default to 0 rather than -1, so hasBlock, not their values, tells
     * whether a block was set.
     */
    public int bx, by, bz, face = -1;
    public double x = Double.NaN, y = Double.NaN, z = Double.NaN;
    public int entityId = -1, itemClass = -1, mainClass = -1, offClass = -1;
    public int hand = -1, slot = -1, prevSlot = -1, button = -1, window = -1;
    public int inputFlags = -1;
    public int insideBlock = -1;
    public double cursorX = Double.NaN, cursorY = Double.NaN, cursorZ = Double.NaN;
    public int blockNew = -1, blockOld = -1;
    public int entityClass = -1, entityState = -1;
    public double entityX = Double.NaN, entityY = Double.NaN, entityZ = Double.NaN;
    public int charges = -1;
    public int gameMode = -1;

    public double dist = Double.NaN, width = Double.NaN, height = Double.NaN;
    public boolean alive, cancelled, otherSelf, self;

    public int value = -1;

    public boolean hasRot, hasPos;
    public double yaw = Double.NaN, pitch = Double.NaN;
    public long txn = -1;
    public long refSeq = -1;

    public int worldValid = -1;
    public double eyeX = Double.NaN, eyeY = Double.NaN, eyeZ = Double.NaN;
    public double reachBlock = Double.NaN, reachEntity = Double.NaN;
    public double yawPre = Double.NaN, pitchPre = Double.NaN, yawPost = Double.NaN, pitchPost = Double.NaN;
    public int postSource = -1;
    public double targetX = Double.NaN, targetY = Double.NaN, targetZ = Double.NaN, targetDist = Double.NaN;
    public int faceVisible = -1, throughWall = -1, postHit = -1, blockClass = -1;
    public double eyeHeight = Double.NaN;

    /** Bit set of the ROLE_* constants below. */
    public int role;

    /**
     * Each role is a distinct power of two so several can be ORed into role, e.g.
     * ROLE_CRYSTAL_PLACE | ROLE_RING gives 33, and tested with a mask.
     */
    public static final int ROLE_CRYSTAL_PLACE = 1, ROLE_CRYSTAL_ATTACK = 2;
    public static final int ROLE_ANCHOR_PLACE = 4, ROLE_ANCHOR_CHARGE = 8, ROLE_ANCHOR_DETONATE = 16;
    public static final int ROLE_RING = 32;
    public static final int ROLE_WEB = 64;
    public static final int ROLE_TELEPORT = 128;

    /** Grid snapshot, set on grid-only signals. */
    public GridRow grid;
    public long anchorCell;
    public int anchorCharges = -1;

    public Signal(Type type, long seq, long segment, long elapsedNs, long serverTick) {
        this.type = type;
        this.seq = seq;
        this.segment = segment;
        this.elapsedNs = elapsedNs;
        this.serverTick = serverTick;
    }

    public static Signal gridOnly(GridRow row) {
        // The row supplies only a sequence and elapsed time, so segment and server tick take the
        // unset value -1.
        Signal s = new Signal(Type.GRID, row.seq, -1, row.elapsedNs, -1);
        s.grid = row;
        return s;
    }

    /** The client tick if known, otherwise the move count. */
    public long ct() {
        // Returns -1 when both are unset; with clientTick -1 and moves 12 it returns 12.
        return clientTick >= 0 ? clientTick : moves;
    }

    @Override
    public String toString() {
        // Kind and action are appended only when non-empty, so an ACTION with seq 5 at 1000 ns and
        // neither set prints ACTION#5@1000.
        return type + "#" + seq + "@" + elapsedNs + (kind.isEmpty() ? "" : ":" + kind) + (action.isEmpty() ? "" : ":" + action);
    }
}
