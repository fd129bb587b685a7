/*
 * Turns client movements, tick ends, player actions and clientbound packets into EventRows, and
 * hands each to the Tap if one is set. Each row carries a stamp: sequence number, segment, elapsed
 * time, server and client tick counts, moves seen, tick phase and the probe book's transaction
 * numbers. Beside the rows the recorder keeps its own view of the client: an inventory mirror, a
 * roster of spawned entities, a block watch, and the latest position and look. Stimulus rows are
 * registered with a ProbeBook; callers hand them back to written once sent and report ping and
 * pong events. Block and entity actions queue context jobs that later movements post or carry and
 * takeReady hands out; close stops all recording.
 */
package italy.mlsac.net.crystal.events;

import italy.mlsac.net.crystal.session.Movement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the captured play into structured {@link EventRow}s.
 *
 * <p>Movements, actions and clientbound packets are stamped and handed to the {@link Tap};
 * block and entity targeted actions also queue an {@link EnrichJob} for later context.
 * State-changing methods are synchronized on the recorder.
 */
public final class EventRecorder {

    /** Jobs kept at most; the oldest is dropped past this. */
    public static final int MAX_JOBS = 64;
    /** Server ticks a job without a post waits before it is handed out anyway. */
    public static final int JOB_MAX_TICKS = 2;
    // --- geometry ------------------------------------------------------------------------

    /** Crystal bounding box edge in blocks. */
    public static final double CRYSTAL_SIZE = 2;
    /** Player collision box, fixed. */
    public static final double PLAYER_WIDTH = 0.6;
    /**
     * Height of the player box; with PLAYER_WIDTH it builds the hit box for a roster entry that is
     * not class 1 when onAction has no Seen.
     */
    public static final double PLAYER_HEIGHT = 1.8;
    /** Entity statuses that are recorded. */
    public static final int STATUS_TOTEM = 35;
    /**
     * onOutbound keeps STATUS packets only when their value is this or STATUS_TOTEM, and only a
     * totem status asks for a probe.
     */
    public static final int STATUS_DEATH = 3;

    /**
     * Capture start; every elapsed time and write time is nanos minus this value.
     */
    private final long startNanos;
    /**
     * Never null: a null argument is replaced by Settings.DEFAULTS.
     */
    private final Settings settings;

    // truth -------------------------------------------------------------------------------
    private final InventoryMirror mirror = new InventoryMirror();
    /**
     * Entities from SPAWN packets or seedRoster; onAction reads class, position and spawn stimulus
     * from it, and onRespawnOrJoin clears it.
     */
    private final Roster roster = new Roster();
    /**
     * Last known block class per position; BLOCK packets store the new class and record the one it
     * replaced.
     */
    private final BlockWatch watch = new BlockWatch();
    /**
     * Every stimulus is registered here; it supplies the sent and acked transaction numbers that
     * go into each stamp.
     */
    private final ProbeBook probes;

    /**
     * Context jobs in creation order; the head is the oldest, so it is the one dropped once
     * MAX_JOBS is reached.
     */
    private final ArrayDeque<EnrichJob> jobs = new ArrayDeque<>();

    /**
     * Volatile, so setTap needs no lock while the locked methods still see the newest tap.
     */
    private volatile Tap tap;
    /**
     * Pre-incremented by stamp, so the first row gets 1 and every stamped row gets a distinct,
     * rising number.
     */
    private long seq;
    /**
     * Raised by onServerTick; each job remembers it at creation, and takeReady ages jobs by the
     * difference.
     */
    private long serverTick;
    /** Latest client-tick number, -1 before the first one. */
    private long clientTick = -1;
    /**
     * Counts onMovement calls; a movement's own row carries the count from before it, since it is
     * stamped first.
     */
    private long moves;
    /** Timestamp of the most recent tick boundary, or {@code Long.MIN_VALUE}. */
    private long lastBoundary = Long.MIN_VALUE;
    /** Stamped onto each row. */
    private volatile long segment;
    /** The viewer's own entity id, -1 until it is set. */
    private volatile int selfEntityId = -1;
    /** Last known client position; {@link #near} measures from here. */
    private volatile double[] center;
    /** Optional second point for {@link #near}. */
    private volatile double[] focus;

    // the client's own position and look, from its movement packets ----
    private boolean hasPos;
    /**
     * Client position from the latest movement that had one, valid only once hasPos is set; copied
     * into each new context job.
     */
    private double px, py, pz;
    private boolean hasRot;
    private float yaw, pitch;
    /**
     * Set only from the second rotation on, since a previous look needs an earlier one to exist.
     */
    private boolean hasPrevRot;
    private float prevYaw, prevPitch;
    /**
     * Set by seedMirror even when the snapshot fills no slot, so callers can tell a seed was
     * attempted.
     */
    private boolean mirrorSeeded;

    /**
     * Once set, emitting and stamping methods return at once; onAction and written then return
     * false and onOutbound an empty list.
     */
    private boolean closed;
    /**
     * Counts jobs evicted at the MAX_JOBS cap plus those still pending when close runs.
     */
    private long jobsDropped;
    private long jobsDone;

    /**
     * startNanos must come from the same clock as the nanos later passed in, or elapsed times and
     * ages lose their meaning.
     */
    public EventRecorder(long startNanos, Settings settings) {
        this.startNanos = startNanos;
        this.settings = settings == null ? Settings.DEFAULTS : settings;
        // The probe book is given an Out whose callbacks do nothing; ping rows are written by
        // pingQueued instead.
        this.probes = new ProbeBook(new ProbeBook.Out() {
            @Override public void ping(ProbeBook.Ping ping) {}
            @Override public void stimulus(Stimulus stimulus) {}
        }, this.settings.stimulusPingsPerTick());
    }

    public Settings settings() { return settings; }

    // --- stamping ----------------------------------------------------------------------

    /** Stamp for "now" and advance the sequence. Call under lock. */
    private Stamp stamp(long nanos) {
        // phaseNs is -1 until a boundary exists; after that it is nanos minus the boundary,
        // floored at -1. For example, a boundary at 1,000,000 and nanos 1,250,000 give 250,000.
        long phaseNs = lastBoundary == Long.MIN_VALUE ? -1 : Math.max(-1, nanos - lastBoundary);
        // Elapsed time is relative to startNanos, e.g. start 5,000,000 and nanos 5,750,000 give
        // 750,000.
        return new Stamp(++seq, segment, nanos - startNanos, serverTick,
                clientTick, moves, phaseNs, probes.sentTxn(), probes.ackTxn());
    }

    public void setTap(Tap tap) { this.tap = tap; }

    private void tap(EventRow row) {
        // Reads the volatile once into a local, so a setTap(null) between the check and the call
        // cannot cause a null dereference.
        Tap current = tap;
        if (current != null) {
            current.row(row);
        }
    }

    /** Stamp and write a fully-built row. */
    public synchronized void emit(EventRow row, long nanos) {
        // Rows arriving after close are dropped without being stamped, so the sequence does not
        // advance.
        if (closed) return;
        row.stamp(stamp(nanos));
        tap(row);
    }

    /** Write a marker row. */
    public synchronized void marker(String source, String text, String operator, long nanos) {
        // Null text or operator become empty strings; source is passed as given.
        emit(EventTable.MARKERS.row()
                .set("source", source)
                .set("text", text == null ? "" : text)
                .set("operator", operator == null ? "" : operator), nanos);
    }

    public void setSegment(long segmentId) { this.segment = segmentId; }

    public void setSelf(int entityId) { this.selfEntityId = entityId; }

    public int self() { return selfEntityId; }

    public void setFocus(double x, double y, double z) { this.focus = new double[]{x, y, z}; }

    public void clearFocus() { this.focus = null; }

    /** Is this block within the block radius of the client position or the focus? */
    public boolean near(int bx, int by, int bz) {
        double r = settings.blockRadius();
        // center is only set by movements that carry a position, so before the first one just the
        // focus can match.
        return within(center, bx, by, bz, r) || within(focus, bx, by, bz, r);
    }

    private static boolean within(double[] c, int bx, int by, int bz, double r) {
        // Compares the block's centre (coordinate plus 0.5) to the point on each axis, a cube test
        // rather than a distance; e.g. block x 10, point x 18.4, radius 8: |10.5 - 18.4| = 7.9,
        // inside on that axis.
        return c != null
                && Math.abs(bx + 0.5 - c[0]) <= r
                && Math.abs(by + 0.5 - c[1]) <= r
                && Math.abs(bz + 0.5 - c[2]) <= r;
    }

    /** Seed the roster from a snapshot. {@code {class, x, y, z}} per entity id. */
    public synchronized void seedRoster(Map<Integer, double[]> entities) {
        for (Map.Entry<Integer, double[]> entry : entities.entrySet()) {
            double[] value = entry.getValue();
            // Entries with a null or short array are skipped; the class in slot 0 is cast from
            // double to int.
            if (value != null && value.length >= 4) {
                roster.seed(entry.getKey(), (int) value[0], value[1], value[2], value[3]);
            }
        }
    }

    public synchronized boolean mirrorSeeded() { return mirrorSeeded; }

    /** Seed the inventory mirror from a local inventory snapshot; only empty slots are filled. */
    public synchronized void seedMirror(String[] keys, int[] counts, int selected) {
        // Snapshot slots are read up to 46 or the keys array length, whichever is smaller; counts
        // is read at the same index whenever the key is present.
        mirrorSeeded = true;
        for (int i = 0; i < 46 && i < keys.length; i++) {
            // Slots the mirror already filled from packets are left alone, so live data wins over
            // the snapshot.
            if (mirror.key(i) == null && keys[i] != null) {
                mirror.set(i, keys[i], counts[i]);
            }
        }
        // The snapshot's selection applies only when the mirror has none yet, a negative value.
        if (mirror.selected() < 0) {
            mirror.select(selected);
        }
    }

    public synchronized void onServerTick() {
        serverTick++;
        // Lets the probe book start a new tick, which its per-tick stimulus ping rate (from
        // Settings) is measured against.
        probes.tick();
    }

    // --- viewer-side truth ------------------------------------------------------------

    /**
     * A client position or look packet. Pending jobs without a post take its look; without a
     * look, a boundary before the first tick end carries them on.
     */
    public synchronized void onMovement(Movement movement, boolean tickEnd) {
        if (closed) return;
        // The row is stamped before the look, position and move count below are updated, so it
        // shows the state before this movement.
        EventRow row = EventTable.MOVES.row()
                .stamp(stamp(movement.nanos()))
                .set("kind", "move")
                .set("has_rot", movement.hasRotation())
                .set("has_pos", movement.hasPosition());
        if (movement.hasRotation()) {
            row.set("yaw", movement.yaw()).set("pitch", movement.pitch());
        }
        if (movement.hasPosition()) {
            row.set("x", movement.x()).set("y", movement.y()).set("z", movement.z());
        }
        row.set("on_ground", movement.onGround()).set("cancelled", movement.cancelled());
        tap(row);

        if (movement.hasRotation()) {
            // The previous look is saved only when a look already existed, so the first rotation
            // leaves hasPrevRot false.
            if (hasRot) {
                hasPrevRot = true;
                prevYaw = yaw;
                prevPitch = pitch;
            }
            hasRot = true;
            yaw = movement.yaw();
            pitch = movement.pitch();
        }
        if (movement.hasPosition()) {
            hasPos = true;
            px = movement.x();
            py = movement.y();
            pz = movement.z();
            // A new array each time, so readers of the volatile center never see a half-written
            // point.
            center = new double[]{px, py, pz};
        }
        moves++;

        // A movement counts as a tick boundary only before the first tick end and when not itself
        // flagged as a tick end; after that onTickEnd alone sets boundaries.
        boolean isRealTick = !tickEnd && clientTick < 0;
        for (EnrichJob job : jobs) {
            // Jobs that already have a post are skipped, so each job takes the first look that
            // arrives after it.
            if (job.postSource != 0) continue;
            if (movement.hasRotation()) {
                // Source 1 marks a post taken from a movement with rotation; its position is
                // passed along with a flag saying whether it is present.
                job.post(1, movement.yaw(), movement.pitch(),
                        movement.hasPosition(), movement.x(), movement.y(), movement.z());
            } else if (isRealTick) {
                job.carry();
            }
        }
        if (isRealTick) {
            // Only these early boundaries move lastBoundary here, which changes the phaseNs of
            // later stamps.
            lastBoundary = movement.nanos();
        }
    }

    /** A client tick ended: advance the client tick and carry jobs that have no post yet. */
    public synchronized void onTickEnd(long nanos) {
        if (closed) return;
        // The tick-end row is stamped with the client tick from before it is advanced.
        EventRow row = EventTable.MOVES.row()
                .stamp(stamp(nanos))
                .set("kind", "tick_end");
        tap(row);
        long clientTick = this.clientTick;
        // Counting starts from 0 rather than -1, so the first tick end gives 1 and later ones 2, 3
        // and so on.
        if (clientTick < 0) {
            clientTick = 0;
        }
        this.clientTick = clientTick + 1;
        // Each tick end resets the phase, so stamps after it measure from this moment.
        lastBoundary = nanos;
        for (EnrichJob job : jobs) {
            // Every job still without a post is carried into the next tick.
            if (job.postSource == 0) {
                job.carry();
            }
        }
    }

    /** Records an action; returns whether it counts as combat. */
    public boolean onAction(Action action, long nanos, boolean cancelled, Seen seen) {
        synchronized (this) {
        if (closed) return false;
        // One stamp serves both the action row and any context job, so the job's seq and elapsed
        // time match the row.
        Stamp st = stamp(nanos);

        EventRow row = EventTable.ACTIONS.row().stamp(st);
        row.set("kind", action.kind.code())
           .set("cancelled", cancelled)
           .set("hand", action.hand)
           .set("x", action.x).set("y", action.y).set("z", action.z)
           .set("face", action.face)
           .set("cursor_x", action.cursorX).set("cursor_y", action.cursorY).set("cursor_z", action.cursorZ)
           .set("inside_block", action.insideBlock).set("border_hit", action.borderHit)
           .set("sequence", action.sequence)
           .set("action", action.action)
           .set("hit_x", action.hitX).set("hit_y", action.hitY).set("hit_z", action.hitZ)
           .set("sneaking", action.sneaking)
           .set("slot", action.slot)
           .set("button", action.button)
           .set("mode", action.mode)
           .set("window", action.window)
           .set("state_id", action.stateId)
           .set("changed_count", action.changedCount)
           .set("changed", action.changedText())
           .set("input_flags", action.inputFlags)
           .set("value", action.value)
           .set("use_yaw", action.useYaw)
           .set("use_pitch", action.usePitch);

        // The carried item and its class are written only when the action has one.
        if (action.carried != null) {
            row.set("carried", action.carried).set("carried_class", Codes.item(action.carried));
        }
        // The mirror's hands as they stood before this action is applied.
        row.set("main_class", mirror.mainClass())
           .set("off_class", mirror.offClass())
           .set("held_slot", mirror.selected());
        String item = itemFor(action);
        row.set("item", item).set("item_class", item == null ? -1 : Codes.item(item));
        if (action.kind == Action.Kind.HELD_SLOT) {
            // Read before apply runs, so for a held-slot change this is the slot being left and
            // slot holds the new one.
            row.set("prev_slot", mirror.selected());
        }

        HitBox box = null;
        int entityClass = -1;
        if (action.entityId != null) {
            Roster.Tracked entry = roster.find(action.entityId);
            // Class comes from the roster first, then from what the client saw, else -1.
            entityClass = entry != null ? entry.entityClass
                    : seen != null ? seen.entityClass() : -1;
            // Roster.state is given the acked transaction; an entity absent from the roster but
            // seen by the client is forced to state 2.
            int state = Roster.state(entry, probes.ackTxn());
            if (entry == null && seen != null) {
                state = 2;
            }
            long age = -1;
            long ageTicks = -1;
            if (entry != null && entry.spawn != null) {
                // Age is measured from the spawn stimulus's write time, or its encode time when no
                // write time was set (negative); e.g. write 1,000,000 and action elapsed
                // 41,000,000 give 40,000,000 ns.
                long bornAt = entry.spawn.writeNs >= 0 ? entry.spawn.writeNs : entry.spawn.encodeNs;
                age = st.elapsedNs() - bornAt;
                // Tick age needs both the spawn's pong client tick and a started client tick;
                // otherwise it stays -1.
                if (entry.spawn.pongClientTick >= 0 && this.clientTick >= 0) {
                    ageTicks = this.clientTick - entry.spawn.pongClientTick;
                }
            }
            row.set("entity_id", action.entityId)
               .set("entity_class", entityClass)
               .set("entity_state", state)
               .set("entity_age_ns", age)
               .set("entity_age_ticks", ageTicks);
            // The client's own view of position and box wins over the roster's record.
            if (seen != null) {
                row.set("entity_x", seen.x()).set("entity_y", seen.y()).set("entity_z", seen.z());
                box = seen.box();
            } else if (entry != null) {
                row.set("entity_x", entry.x).set("entity_y", entry.y).set("entity_z", entry.z);
                // Class 1 gets a 2-block cube, any other class the fixed player box.
                box = entry.entityClass == 1
                        ? HitBox.hitbox(entry.x, entry.y, entry.z, CRYSTAL_SIZE, CRYSTAL_SIZE)
                        : HitBox.hitbox(entry.x, entry.y, entry.z, PLAYER_WIDTH, PLAYER_HEIGHT);
            }
        }

        // Placing with a combat item class, or interacting with a crystal, counts as combat.
        boolean combat = false;
        if (action.kind == Action.Kind.PLACE) {
            // A null or negative hand falls back to hand 0; classes 1, 3 and 4 from that hand make
            // a PLACE count as combat.
            int usedClass = mirror.handClass(action.hand != null && action.hand >= 0 ? action.hand : 0);
            combat = usedClass == 1 || usedClass == 3 || usedClass == 4;
        } else if (action.kind == Action.Kind.INTERACT) {
            // An entity action counts as combat only when the target resolved to class 1, from
            // either roster or Seen.
            combat = entityClass == 1;
        }
        row.set("combat", combat);

        // The row goes out before apply, so its item and hand fields describe the inventory before
        // the action.
        tap(row);

        // Apply the action's own inventory effect after it is recorded.
        apply(action);

        // Block and entity targets get a context job.
        if (action.blockTarget() || action.entityTarget()) {
            // At the cap the oldest job is evicted and counted, so the queue never exceeds
            // MAX_JOBS.
            if (jobs.size() >= MAX_JOBS) {
                jobs.pollFirst();
                jobsDropped++;
            }
            // The job snapshots the client's last position and look, current and previous, and the
            // hit box, as they stood when the action arrived.
            jobs.addLast(new EnrichJob(st.seq(), st.elapsedNs(), serverTick, action,
                    hasPos, px, py, pz, hasRot, yaw, pitch, hasPrevRot, prevYaw, prevPitch, box));
        }
        return combat;
        }
    }

    private String itemFor(Action action) {
        switch (action.kind) {
            case PLACE, USE_ITEM -> {
                // Hand index picks the mirror's hand item; null or negative hands mean hand 0.
                return mirror.handKey(action.hand != null && action.hand >= 0 ? action.hand : 0);
            }
            case SWING -> {
                return mirror.handKey(action.hand != null && action.hand >= 0 ? action.hand : 0);
            }
            case INTERACT -> {
                // An attack always reports the main hand item, whatever hand the action names.
                if (action.isAttack()) {
                    return mirror.mainKey();
                }
                return action.hand != null && action.hand >= 0 ? mirror.handKey(action.hand) : mirror.mainKey();
            }
            case HELD_SLOT -> {
                // hotbar index to the mirror's protocol slot
                return action.slot == null ? null : mirror.key(36 + action.slot);
            }
            case WINDOW_CLICK -> {
                // Only clicks in window 0, the player inventory, name an item; other windows give
                // null.
                return action.window != null && action.window == 0 && action.slot != null
                        ? mirror.key(action.slot) : null;
            }
            default -> { return mirror.mainKey(); }
        }
    }

    /** The mirror moves with the action the way the client's inventory moves with its clicks. */
    private void apply(Action action) {
        // Changes are applied in the mirror in the same kind order that itemFor reads them.
        if (action.kind == Action.Kind.HELD_SLOT && action.slot != null) {
            mirror.select(action.slot);
        } else if (action.kind == Action.Kind.WINDOW_CLICK && action.window != null && action.window == 0) {
            // Each changed slot of a window 0 click is written as sent, including any empty
            // entries.
            for (Action.SlotItem item : action.changed) {
                mirror.set(item.slot(), item.key(), item.count());
            }
            // An empty carried string leaves the mirror's carried item unchanged.
            if (action.carried != null && !action.carried.isEmpty()) {
                mirror.carried(action.carried);
            }
        } else if (action.isDig("swap_item_with_offhand")) {
            mirror.swapHands();
        }
    }

    // --- stimuli -----------------------------------------------------------------------

    /**
     * A clientbound packet: records the kinds of interest as stimuli and returns them, to be
     * passed to {@link #written(List, long)} once written.
     */
    public List<Stimulus> onOutbound(Outbound outbound, long nanos) {
        synchronized (this) {
            // The list starts with room for two; a BLOCK or DESTROY batch can add one stimulus per
            // entry.
            if (closed || outbound == null) return List.of();
            List<Stimulus> out = new ArrayList<>(2);
            // Read once so all checks in this packet compare against the same id.
            int self = selfEntityId;

            switch (outbound.kind) {
            case SPAWN -> {
                int entityClass = Codes.entity(outbound.key);
                // Only classes 1 and 2 are tracked; other spawns produce neither a row nor a
                // roster entry.
                if (entityClass != 1 && entityClass != 2) break;
                EventRow row = base(outbound, nanos)
                        .set("entity_id", outbound.entityId)
                        .set("entity_class", entityClass)
                        .set("x", outbound.x).set("y", outbound.y).set("z", outbound.z)
                        .set("key", outbound.key)
                        .set("value", outbound.value);
                // Only class 1 spawns ask for a probe; the stimulus is kept in the roster so
                // onAction can age the entity from it.
                Stimulus spawn = add(row, entityClass == 1, out);
                roster.spawn(outbound.entityId, entityClass, outbound.x, outbound.y, outbound.z, spawn);
            }
            case DESTROY -> {
                for (int id : outbound.ids) {
                    // Untracked ids are removed silently with no row; value records how many ids
                    // the whole packet held.
                    Roster.Tracked entry = roster.destroy(id, null);
                    if (entry == null) continue;
                    EventRow row = base(outbound, nanos)
                            .set("entity_id", id)
                            .set("entity_class", entry.entityClass)
                            .set("x", entry.x).set("y", entry.y).set("z", entry.z)
                            .set("value", outbound.ids.length);
                    // The destroy stimulus is stored on the removed entry.
                    entry.destroy = add(row, entry.entityClass == 1, out);
                }
            }
            case BLOCK -> {
                for (Outbound.BlockChange change : outbound.blocks) {
                    int blockClass = change.blockClass();
                    // put returns the class the block had before, which becomes block_old; value
                    // is the batch size.
                    int old = watch.put(change.x(), change.y(), change.z(), blockClass);
                    add(base(outbound, nanos)
                            .set("x", change.x()).set("y", change.y()).set("z", change.z())
                            .set("block_old", old).set("block_new", blockClass)
                            .set("charges", change.charges()).set("key", change.key())
                            .set("value", outbound.blocks.size()), true, out);
                }
            }
            case EXPLOSION -> add(base(outbound, nanos)
                    .set("x", outbound.x).set("y", outbound.y).set("z", outbound.z)
                    .set("power", outbound.power)
                    .set("vx", outbound.vx).set("vy", outbound.vy).set("vz", outbound.vz)
                    .set("value", outbound.value), true, out);
            case STATUS -> {
                if (outbound.value != STATUS_TOTEM && outbound.value != STATUS_DEATH) break;
                // entityId equals -1 before setSelf is called, so no packet for a real entity
                // matches self until then.
                boolean isSelf = outbound.entityId == self;
                Roster.Tracked entry = roster.find(outbound.entityId);
                // A totem or death row is written only for self or a tracked entity; self is
                // reported as class 2.
                if (!isSelf && entry == null) break; // neither self nor tracked
                add(base(outbound, nanos)
                        .set("entity_id", outbound.entityId)
                        .set("self", isSelf)
                        .set("entity_class", isSelf ? 2 : entry.entityClass)
                        .set("value", outbound.value),
                        outbound.value == STATUS_TOTEM, out);
            }
            case HEALTH -> add(base(outbound, nanos)
                    .set("health", outbound.health).set("food", outbound.food).set("saturation", outbound.saturation), true, out);
            case VELOCITY -> {
                // Knockback is recorded only for the viewer's own entity.
                if (outbound.entityId != self) break;
                add(base(outbound, nanos)
                        .set("entity_id", outbound.entityId).set("self", true)
                        .set("vx", outbound.vx).set("vy", outbound.vy).set("vz", outbound.vz), true, out);
            }
            case DAMAGE -> {
                // Self or tracked players only; only damage to self asks for a probe.
                boolean isSelf = outbound.entityId == self;
                Roster.Tracked entry = roster.find(outbound.entityId);
                // Tracked entities of any class other than 2 are ignored.
                if (!isSelf && (entry == null || entry.entityClass != 2)) break;
                add(base(outbound, nanos)
                        .set("entity_id", outbound.entityId).set("self", isSelf)
                        .set("entity_class", 2)
                        .set("key", outbound.key).set("value", outbound.value)
                        .set("value2", outbound.value2)
                        .set("x", outbound.x).set("y", outbound.y).set("z", outbound.z), isSelf, out);
            }
            case SLOT -> slot(outbound, nanos, out);
            case WINDOW_ITEMS -> windowItems(outbound, nanos, out);
            case CURSOR -> {
                // The cursor item is stored in the mirror before its row is written.
                mirror.carried(outbound.key);
                add(base(outbound, nanos).set("key", outbound.key)
                        .set("item_class", Codes.item(outbound.key)).set("count", outbound.count), true, out);
            }
            case HELD_SLOT -> {
                // The mirror selection changes first, so the key comes from the newly selected
                // hotbar slot (slot + 36, e.g. slot 4 gives 40).
                mirror.select(outbound.slot);
                String key = mirror.key(36 + outbound.slot);
                add(base(outbound, nanos).set("slot", outbound.slot).set("key", key)
                        .set("item_class", key == null ? -1 : Codes.item(key)), true, out);
            }
            // Window open, close, acknowledgement and break progress rows ask for no probe.
            case OPEN_WINDOW -> add(base(outbound, nanos)
                    .set("window", outbound.window).set("value", outbound.value)
                    .set("key", outbound.key), false, out);
            case CLOSE_WINDOW -> add(base(outbound, nanos).set("window", outbound.window), false, out);
            case ACK -> add(base(outbound, nanos)
                    .set("value", outbound.value).set("value2", outbound.value2)
                    .set("x", outbound.x).set("y", outbound.y).set("z", outbound.z)
                    .set("key", outbound.key), false, out);
            case BREAK_PROGRESS -> add(base(outbound, nanos)
                    .set("entity_id", outbound.entityId).set("self", outbound.entityId == self)
                    .set("x", outbound.x).set("y", outbound.y).set("z", outbound.z)
                    .set("value", outbound.value), false, out);
            default -> { /* other kinds are not recorded */ }
            }
            return out;
        }
    }

    /**
     * Entity and block state from before the respawn or join is forgotten; the mirror, jobs and
     * counters are kept.
     */
    public synchronized void onRespawnOrJoin(long nanos) {
        if (closed) return;
        // A later action on a forgotten entity then falls back to Seen for class and position.
        roster.clear();
        watch.clear();
    }

    // --- inventory ----------------------------------------------------------------------

    private void slot(Outbound outbound, long nanos, List<Stimulus> out) {
        int index;
        // Window 0 slots are already mirror indices, while window -2 numbers are converted by
        // fromInventoryIndex.
        if (outbound.window == 0) {
            index = outbound.slot;
        } else if (outbound.window == -2) {
            index = InventoryMirror.fromInventoryIndex(outbound.slot);
        } else if (outbound.window == -1 && outbound.slot == -1) {
            mirror.carried(outbound.key);
            add(base(outbound, nanos)
                    .set("window", outbound.window).set("slot", outbound.slot)
                    .set("key", outbound.key).set("item_class", Codes.item(outbound.key))
                    .set("count", outbound.count)
                    .set("value2", 3), true, out);
            return;
        } else {
            // Other windows are not mirrored.
            return;
        }

        // A negative converted index leaves the mirror untouched, yet a row is still written with
        // that index.
        if (index >= 0) {
            mirror.set(index, outbound.key, outbound.count);
        }
        // For window -2 the raw packet slot goes into value; value2 is floored at 0.
        add(base(outbound, nanos)
                .set("window", outbound.window)
                .set("slot", index).set("state_id", outbound.stateId)
                .set("key", outbound.key).set("item_class", Codes.item(outbound.key))
                .set("count", outbound.count)
                .set("value", outbound.window == -2 ? outbound.slot : outbound.value)
                .set("value2", outbound.value2 < 0 ? 0 : outbound.value2), true, out);
    }

    /**
     * A whole window's contents. Always recorded; for the player inventory (window 0) every
     * changed slot is also written to the mirror and recorded as its own slot stimulus.
     */
    private void windowItems(Outbound outbound, long nanos, List<Stimulus> out) {
        // The summary row comes first, so its seq is lower than any per-slot row it causes.
        add(base(outbound, nanos)
                .set("window", outbound.window).set("state_id", outbound.stateId)
                .set("count", outbound.count).set("key", outbound.key)
                .set("value", outbound.value), true, out);
        if (outbound.window != 0) return;

        for (Outbound.Item item : outbound.items) {
            // Items are expected in ascending slot order: the first slot of 46 or above ends the
            // loop, skipping any lower slots after it.
            if (item.slot() >= 46) break; // past the mirrored inventory
            String before = mirror.key(item.slot());
            int beforeCount = mirror.count(item.slot());
            // Keys are normalized before comparing, so the same item in another spelling with the
            // same count writes nothing.
            String key = Codes.normalize(item.key());
            if (key.equals(before) && beforeCount == item.count()) continue;
            mirror.set(item.slot(), key, item.count());
            // A fresh SLOT outbound supplies the row's kind code; value2 2 marks slots found
            // through a full window update.
            EventRow row = base(new Outbound(Outbound.Kind.SLOT), nanos)
                    .set("window", 0).set("slot", item.slot()).set("state_id", outbound.stateId)
                    .set("key", key).set("item_class", Codes.item(key)).set("count", item.count())
                    .set("value2", 2);
            add(row, true, out);
        }
        // The carried item is set after the slots, and only when the packet names one.
        if (outbound.key != null) mirror.carried(outbound.key);
    }

    // --- stimulus plumbing ---------------------------------------------------------------

    private EventRow base(Outbound outbound, long nanos) {
        // Each stimulus row takes its own stamp, so rows from one packet get consecutive sequence
        // numbers.
        return EventTable.STIMULI.row().stamp(stamp(nanos)).set("kind", outbound.kind.code());
    }

    /** Write a stimulus row, register it with the probe book and collect it. */
    private Stimulus add(EventRow row, boolean wantsProbe, List<Stimulus> out) {
        // The stamp is read back from the row's elapsed_ns, so the row must already be stamped, as
        // base does.
        Stimulus stimulus = new Stimulus(row, wantsProbe, (Long) row.get("elapsed_ns"));
        tap(row);
        // The row is written before the probe book sees it; the returned stimulus lets callers
        // keep a reference, as spawn and destroy do.
        probes.add(stimulus);
        out.add(stimulus);
        return stimulus;
    }

    /** The stimuli were written: set their write time and say whether a probe is wanted. */
    public boolean written(List<Stimulus> stimuli, long nanos) {
        synchronized (this) {
            if (closed) return false;
            for (Stimulus stimulus : stimuli) {
                // Every stimulus of the batch gets the same write time, relative to startNanos.
                stimulus.writeNs = nanos - startNanos;
            }
            // The probe book alone decides from the whole batch whether a probe ping is wanted.
            return probes.wantProbe(stimuli);
        }
    }

    public synchronized void probeRequested(int id) { probes.probeRequested(id); }
    public synchronized void probeFailed() { probes.probeFailed(); }

    public synchronized void pingQueued(int id, long nanos) {
        if (closed) return;
        Stamp st = stamp(nanos);
        // The probe book assigns the transaction and reason, and the row shares the stamp given to
        // the ping.
        ProbeBook.Ping ping = probes.queued(id, st);
        tap(EventTable.PINGS.row().stamp(st)
                .set("txn", ping.txn()).set("ping_id", id).set("reason", ping.reason()));
    }

    public synchronized void pingWritten(int id, long nanos) {
        if (closed) return;
        // Only the write time is recorded; no row is written for it.
        probes.written(id, nanos - startNanos);
    }

    // --- pong truth -----------------------------------------------------------------------

    public synchronized void pongReceived(int id, long nanos) {
        if (closed) return;
        long lostBefore = probes.lost();
        // The client tick and move count at the pong are passed on, which later gives entity ages
        // in client ticks.
        boolean matched = probes.answered(id, nanos - startNanos, clientTick, moves);
        // Pongs that match no outstanding ping produce no row.
        if (!matched) return;

        EventRow row = EventTable.PONGS.row().stamp(stamp(nanos))
                .set("txn", probes.ackTxn())
                .set("ping_id", id)
                .set("closed", probes.lost() - lostBefore + 1);
        tap(row);
    }

    public synchronized void viewerReset() {
        // Only the probe book is reset; jobs, mirror and roster stay.
        if (!closed) probes.reset();
    }

    /**
     * Remove and return the jobs that have a post or are at least {@link #JOB_MAX_TICKS}
     * server ticks old; all jobs when {@code drainAll}.
     */
    public synchronized List<EnrichJob> takeReady(boolean drainAll) {
        List<EnrichJob> ready = new ArrayList<>();
        Iterator<EnrichJob> iterator = jobs.iterator();
        while (iterator.hasNext()) {
            EnrichJob job = iterator.next();
            // A job stays while it has no post and is younger than JOB_MAX_TICKS; created at
            // server tick 10, it stays at 11 (difference 1) and leaves at 12.
            if (!drainAll && job.postSource == 0
                    && serverTick - job.createdTick < JOB_MAX_TICKS) {
                continue;
            }
            ready.add(job);
            iterator.remove();
        }
        // Counts every job handed out, whether it had a post or only timed out.
        jobsDone += ready.size();
        return ready;
    }

    public synchronized int pendingJobs() { return jobs.size(); }

    /** Stop recording. Idempotent. Pending jobs are discarded and counted as dropped. */
    public synchronized void close() {
        if (closed) return;
        // The probe book is closed before the flag is set; after close, takeReady returns an empty
        // list as the queue is cleared.
        probes.close();
        jobsDropped += jobs.size();
        jobs.clear();
        closed = true;
    }

    public synchronized boolean isClosed() { return closed; }

    /** The current mirror. Only read it; only the recorder may change it. */
    public synchronized InventoryMirror mirrorView() { return mirror; }

    public synchronized long ackTxn() { return probes.ackTxn(); }

    public synchronized long sentTxn() { return probes.sentTxn(); }

    public synchronized long clientTick() { return clientTick; }

    public synchronized Map<String, Object> stats() {
        // A LinkedHashMap keeps the keys in the order written here.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("stimuli_without_probe", probes.unprobed());
        out.put("stimulus_pings_sent", probes.extraSent());
        out.put("pings_unanswered", probes.lost());
        out.put("pings_in_flight_at_stop", probes.inFlight());
        out.put("context_jobs_done", jobsDone);
        out.put("context_jobs_dropped", jobsDropped);
        out.put("roster_live", roster.liveCount());
        return out;
    }

    // --- context ---------------------------------------------------------------------------

    /** What the client was looking at when an action went out. */
    public record Seen(int entityClass, double x, double y, double z, HitBox box) {}

    /** Probe rate and context radii, clamped to their allowed ranges. */
    public record Settings(int stimulusPingsPerTick, double blockRadius, double playerRadius, double nearRadius) {
        /**
         * These defaults already lie inside the clamp ranges, so they pass through unchanged.
         */
        public static final Settings DEFAULTS = new Settings(1, 8, 24, 16);

        public Settings {
            // Out-of-range values are clamped rather than rejected, e.g. -3 pings becomes 0 and a
            // block radius of 100 becomes 64.
            stimulusPingsPerTick = Math.max(0, Math.min(20, stimulusPingsPerTick));
            blockRadius = Math.max(1, Math.min(64, blockRadius));
            playerRadius = Math.max(1, Math.min(128, playerRadius));
            nearRadius = Math.max(1, Math.min(64, nearRadius));
        }
    }

    /** Where rows go, in write order. */
    @FunctionalInterface
    public interface Tap {
        /**
         * Called inside the recorder's lock, in stamp order; an exception thrown here reaches the
         * caller of the recording method.
         */
        void row(EventRow row);
    }
}
