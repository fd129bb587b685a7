package italy.mlsac.net.crystal.windows;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The window detector. Signals arrive in engine order: every signal is pushed to the history FIRST
 * and only THEN may open episodes or cut windows, so a window never reaches past the current signal.
 *
 * Crystal and anchor actions count only with an enemy player within {@link #TARGET_RADIUS} blocks of
 * the action point; web places need an enemy within the configured web radius. Totem pops count
 * inside an open crystal/anchor episode or shortly after combat damage. Surround bursts are built
 * from clicks confirmed by server places. Surround and web episodes are only emitted when crystal
 * activity happened shortly before they opened.
 */
public final class WindowEngine {
    /** Minimum completed cycles since the last window for a tail window when an episode closes. */
    public static final int TAIL_MIN_COMPLETE = 2;
    /** Crystal/anchor proximity gate: the enemy must be within this distance of the action point. */
    public static final double TARGET_RADIUS = 8.0;
    /** Surround and web episodes need crystal activity no earlier than this before they opened. */
    public static final long CRYSTAL_CONTEXT_NS = 15_000_000_000L;
    // any explosion damage (entity or block) counts as crystal context here.
    /** Known anchor cells; the eldest entry is evicted when this is exceeded. */
    public static final int MAX_ANCHORS = 1 << 7;
    /** Pending crystal placements waiting for their spawn. */
    public static final int MAX_PENDING_PLACES = 1 << 6;
    /** Live-crystal -> cycle memory (removed on destroy; the bound is for floods). */
    public static final int MAX_CRYSTALS = 1 << 8;
    /** Enemy ids listed per window. */
    public static final int MAX_ENEMY_IDS = 4;
    /** Surround rings are CONFIRMED against server places; unconfirmed rings older than this are
        dropped as unconfirmed. */
    public static final long PLACE_CONFIRM_NS = 1_000_000_000L;
    /** Surround ring buffer bound; older rings count as unconfirmed when it overflows. */
    public static final int MAX_RINGS = 1 << 6;
    /** Operator markers: a small bounded tail. */
    public static final int MAX_MARKERS = 1 << 5;
    private static final long NO_CELL = Long.MIN_VALUE; // key() sets the sign bit for negative x; key(-2^25, 0, 0) equals NO_CELL

    public interface Out {
        void window(Window w);

        void episode(Episode e);
    }

    private final WindowConfig cfg;
    private final WindowConfig.Mode mode;
    private final Out out;
    private final History history;
    private final Track crystal;
    private final Track anchor;
    /**
     * Counter slots: 0 actions, 1 crystal places, 2 crystal attacks, 3 anchor places, 4 charges, 5
     * detonations, 6 swaps, 7 operator markers, 8 segment changes, 9 teleports.
     */
    private final long[] counts = new long[Counts.N];
    private final Enemies enemies;

    // crystal place waiting for its spawn at the cell above the clicked block
    private record PendingPlace(long cell, long ns, long cycle) {
    }

    // crystal_place -> spawn: position + a short time window is the spawn match; leftovers age out.
    private final ArrayDeque<PendingPlace> pendingPlaces = new ArrayDeque<>();
    // live crystal entity id -> the cycle it belongs to, so a later attack or DESTROY marks that
    // cycle. Bounded LRU; cleared with the episode.
    private final LinkedHashMap<Integer, Long> crystalCycles = new LinkedHashMap<>(64, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Long> e) {
            // The map is insertion-ordered, so the first-inserted id is evicted even if it was
            // read recently, and re-putting a key keeps its place.
            return size() > MAX_CRYSTALS;
        }
    };

    // known anchor cell: charge count, and the episode/cycle it is linked to (reset per episode)
    private static final class AnchorCell {
        int charges;
        long episode = -1L;
        long cycle;

        AnchorCell(int charges) {
            this.charges = charges;
        }
    }

    private final LinkedHashMap<Long, AnchorCell> anchors = new LinkedHashMap<>(64, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, AnchorCell> e) {
            // Same insertion-order eviction as crystalCycles: the earliest-added cell goes first.
            return size() > MAX_ANCHORS;
        }
    };

    private record Marker(long seq, String text) {
    }

    // operator markers: episodes and windows take the nearest preceding one
    private final ArrayDeque<Marker> markers = new ArrayDeque<>();

    // a sample or burst window waiting for its stored end time
    private static final class Pending {
        final Window w;
        final Episode ep;
        long nomStartNs;
        long nomEndNs;
        long stoStartNs;
        long stoEndNs;
        Bound fixedNomStart;
        Bound fixedNomEnd;
        boolean fixedStored;
        boolean done;

        Pending(Window w, Episode ep) {
            this.w = w;
            this.ep = ep;
        }
    }

    private final List<Pending> pending = new ArrayList<>();
    private final Map<Kind, Long> windowsByKind = new EnumMap<>(Kind.class);
    private final Map<Kind, Long> episodesByKind = new EnumMap<>(Kind.class);

    private static final class Burst {
        final Episode ep;
        final Bound first;
        Bound last;

        Burst(Episode ep, Bound first) {
            this.ep = ep;
            this.first = first;
            last = first;
        }
    }

    // surround bursts: confirmed ring places gather into candidates; once enough arrive within the
    // gap a burst episode opens, and it closes into one window when idle or too long.
    private Burst burst;
    private Bound candFirst;
    private long candLastNs;
    private int candCount;
    private long candParent = -1L;
    private long candSegment;
    private Enemies.Near candNear;
    private long surroundShort;
    // last crystal/anchor action or explosion damage: the context gate for surround/web
    private long lastCrystalNs = Long.MIN_VALUE;

    // ring candidates from click edges, held briefly for their server confirmation
    private record Ring(long cell, long clicked, Bound start, Bound end, long t, long seq,
                        Enemies.Near near, long parent, long segment) {
    }

    private final ArrayDeque<Ring> rings = new ArrayDeque<>();
    private long ringsUnconfirmed;
    private long ringsRejected;
    private long surroundNoCrystal;
    private long webNoCrystal;
    private long totemsIgnored;
    private long websIgnored;
    private long websMerged;
    // the latest web sample, which follow-up web places within the merge window extend
    private Pending webPending;
    private long webLastNs;
    // last combat damage, for totem pops outside crystal/anchor episodes
    private long lastCombatNs = Long.MIN_VALUE;

    // counters and limits
    private long signals;
    private long outOfOrder;
    private long pendingForced;
    private long totemsInCombat;
    private long lastSeq = Long.MIN_VALUE;
    private long now = Long.MIN_VALUE;
    private long lastSegment = Long.MIN_VALUE;
    private long nextEpisode = 1, nextWindow = 1;
    private long dropped; // engine-queue drops reported by the caller
    private boolean finished;
    private Signal cur; // the signal being processed (set/unset around dispatch)
    private long curIdx;
    private long[] curBefore;

    public WindowEngine(WindowConfig cfg, Out out) {
        // A null config falls back to the defaults.
        this.cfg = cfg == null ? WindowConfig.DEFAULTS : cfg;
        mode = this.cfg.mode();
        this.out = out;
        history = new History(this.cfg.historyCapacity());
        // full flags: crystal place|spawn|attack|destroy, anchor place|charge|detonate
        crystal = new Track(Kind.CRYSTAL, this.cfg.crystal(), CycleLog.CRYSTAL_FULL);
        anchor = new Track(Kind.ANCHOR, this.cfg.anchor(), CycleLog.ANCHOR_FULL);
        enemies = new Enemies();
    }

    public WindowConfig config() {
        return cfg;
    }

    /**
     * Total drops counted by the caller's engine queue, copied into every emitted window.
     */
    public void setDropped(long dropped) {
        this.dropped = dropped;
    }

    /**
     * Feed one signal in engine order. Episodes are opened and windows emitted synchronously
     * through the Out listener.
     */
    public void accept(Signal s) {
        // Rejected signals are not counted in `signals`.
        if (finished || s == null || !s.type.engine()) return;
        signals++;
        // Sequence numbers must strictly increase; a repeated seq is counted as out of order.
        if (lastSeq != Long.MIN_VALUE && s.seq <= lastSeq) { // out-of-order signals are counted and skipped
            outOfOrder++;
            return;
        }
        lastSeq = s.seq;

        // Other-player positions are sequence-checked but never move the clock or enter the
        // history.
        if (s.type == Signal.Type.OTHER) { // other-player positions feed enemy tracking only
            enemies.other(s);
            return;
        }

        // The clock never runs backward: a signal stamped earlier than the current clock takes the
        // current value, e.g. now=500 and elapsedNs=480 give t=500, so idle and expiry checks only
        // ever see time move forward.
        long t = now == Long.MIN_VALUE ? s.elapsedNs : Math.max(now, s.elapsedNs);
        now = t;
        advance(t); // idleness and sample expiry see the new clock BEFORE this signal can extend anything

        // history first, then episode logic: windows built from this signal slice up to here.
        long[] before = counts.clone();
        long idx = history.push(s, t, before);

        cur = s;
        curIdx = idx;
        curBefore = before;
        // Counter 8 counts segment changes; the first signal sets the segment without counting.
        if (lastSegment != Long.MIN_VALUE && s.segment != lastSegment) counts[Counts.SEGMENT_CHANGES]++;
        lastSegment = s.segment;

        switch (s.type) {
            case ACTION -> action(s, t);
            case SPAWN -> spawn(s, t);
            case DESTROY -> destroy(s);
            case BLOCK -> block(s);
            case SELF -> enemies.self(s);
            case DAMAGE -> damage(s, t);
            case RESURRECT -> resurrect(s, t);
            case MARKER -> marker(s);
            default -> {
            }
        }
        cur = null;
    }

    /**
     * Flush everything at session end: live episodes and the open burst close, in-flight pendings
     * are finalized. Further accepts are ignored afterwards.
     */
    public void finish() {
        if (finished) return;
        // With an empty history no end bound can be built.
        if (history.count() > 0) {
            Bound end = history.end(history.latest(), now, counts);
            close(crystal, "session_end", end);
            close(anchor, "session_end", end);
            if (burst != null) closeBurst("session_end", end);
        }
        // Waiting samples finalize in arrival order and are marked truncated with "session_end" if
        // their stored end was not reached.
        while (!pending.isEmpty())
            finalizePending(pending.remove(0), "session_end");
        // After this, accept and placed return at once.
        finished = true;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Bound curStart() {
        return new Bound(cur.seq, now, cur.serverTick, curIdx, curBefore);
    }

    private Bound curEnd() {
        return new Bound(cur.seq, now, cur.serverTick, curIdx, counts.clone());
    }

    private Bound startAt(long ns) {
        long i = history.firstAtOrAfter(ns);
        if (i > history.latest()) i = history.latest(); // nothing at or after: clamp to the newest row
        return history.start(i, ns);
    }

    private Bound endAt(long ns) {
        long i = history.lastAtOrBefore(ns);
        if (i < history.oldest()) i = history.oldest();
        return history.end(i, ns, counts);
    }

    /**
     * True when the history is empty or the time predates the oldest kept row.
     */
    private boolean before(long ns) {
        return history.count() == 0 || ns < history.time(history.oldest());
    }

    private void advance(long t) {
        idle(crystal, t);
        idle(anchor, t);
        // Like the tracks, the burst closes at its idle limit rather than at the current time.
        if (burst != null && t > burst.last.ns() + cfg.surround().idleNs())
            closeBurst("idle", endAt(burst.last.ns() + cfg.surround().idleNs()));
        Iterator<Pending> it = pending.iterator();
        List<Pending> due = null;
        while (it.hasNext()) {
            Pending p = it.next();
            // strict: a signal exactly AT the sample end still belongs inside it.
            if (p.stoEndNs < t) {
                it.remove();
                if (due == null) due = new ArrayList<>(2);
                due.add(p);
            }
        }
        if (due != null) for (Pending p : due) finalizePending(p, null);
    }

    private void idle(Track tr, long t) {
        // The episode ends at the idle limit, not at the signal that found it idle: last action 10
        // s, idleNs 3 s and a signal at 14 s close with the end at 13 s.
        if (tr.ep != null && t > tr.lastAction.ns() + tr.c.idleNs())
            close(tr, "idle", endAt(tr.lastAction.ns() + tr.c.idleNs())); // close at the idle limit
    }

    private Episode open(Kind kind, Bound at, String reason, Enemies.Near near) {
        // Segment is -1 when no signal is being dispatched.
        Episode ep = new Episode(nextEpisode++, kind, mode, at, reason, cur == null ? -1 : cur.segment,
                markerAt(at.seq()).text());
        if (near != null) {
            ep.enemyId = near.id();
            ep.enemyDist = near.dist();
        }
        episodesByKind.merge(kind, 1L, Long::sum);
        return ep;
    }

    private Window window(Kind kind, Episode ep, String reason, Bound trigger) {
        // The trigger row may already be evicted from the history; then the latest segment is
        // used.
        long segment = history.has(trigger.index()) ? history.signal(trigger.index()).segment : lastSegment;
        // The window id is taken here, so a window later dropped by the crystal gate leaves a gap
        // in the ids; the per-episode number advances only in emit.
        Window w = new Window(nextWindow++, ep.id, kind, mode, ep.windows + 1, reason, trigger, segment);
        w.history = history;
        return w;
    }

    private void emit(Window w, Episode ep) {
        // the marker is resolved at the nominal end, or at the trigger when there is none
        Marker m = markerAt(w.nomEnd == null ? w.trigger.seq() : w.nomEnd.seq());
        w.markerSeq = m.seq();
        w.markerText = m.text();
        w.dropped = dropped;
        ep.windows++;
        windowsByKind.merge(w.kind, 1L, Long::sum);
        if (out != null) out.window(w);
    }

    private void episodeDone(Episode ep) {
        if (out != null) out.episode(ep);
    }

    private Marker markerAt(long seq) {
        Iterator<Marker> it = markers.descendingIterator();
        while (it.hasNext()) { // newest preceding marker wins
            Marker m = it.next();
            if (m.seq() <= seq) return m;
        }
        // Sentinel for no preceding marker; only the last MAX_MARKERS are kept, so early positions
        // can lose theirs.
        return new Marker(-1, "");
    }

    private long parentId() { // the open crystal episode, else the open anchor episode, else -1
        if (crystal.ep != null) return crystal.ep.id;
        return anchor.ep != null ? anchor.ep.id : -1;
    }

    /**
     * Packs x into bits 38-63, z into bits 12-37 and y into bits 0-11, e.g. key(1, 64, 2) = (1 <<
     * 38) | (2 << 12) | 64; coordinates outside the stated ranges are masked and can share a key
     * with other cells.
     */
    private static long key(int x, int y, int z) { // x,z in [-2^25, 2^25-1], y in [0,4095]
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    private static int[] normal(int face) { // face index -> outward normal (null = no face)
        return switch (face) {
            case 0 -> new int[]{0, -1, 0}; // DOWN
            case 1 -> new int[]{0, 1, 0};  // UP
            case 2 -> new int[]{0, 0, -1}; // NORTH
            case 3 -> new int[]{0, 0, 1};  // SOUTH
            case 4 -> new int[]{-1, 0, 0}; // WEST
            case 5 -> new int[]{1, 0, 0};  // EAST
            default -> null;
        };
    }

    // ---- crystal / anchor tracks -----------------------------------------------------------------

    private enum AnchorAct {
        PLACE("anchor_place", CycleLog.PLACED),
        CHARGE("anchor_charge", CycleLog.CHARGED),
        DETONATE("anchor_detonate", CycleLog.DETONATED);

        final String reason;
        final int flag;

        AnchorAct(String reason, int flag) {
            this.reason = reason;
            this.flag = flag;
        }
    }

    private record Anchored(AnchorAct act, long cell, int x, int y, int z) {
    }

    private final class Track {
        final Kind kind;
        final WindowConfig.Cycles c;
        final CycleLog log;
        final int full; // flag set that means "this cycle is complete"
        Episode ep;
        Bound lastAction;
        long sinceWindow; // new cycles since last window
        long completeSinceWindow; // completed cycles since last window
        long memNom = 1, memSto = 1; // memory pointers (ascending across that track's windows)

        Track(Kind kind, WindowConfig.Cycles c, int full) {
            this.kind = kind;
            this.c = c;
            this.full = full;
            log = new CycleLog(cfg.cycleCapacity());
        }
    }

    private void action(Signal s, long t) {
        counts[Counts.ACTIONS]++;
        boolean swap = s.kind.equals("held_slot")
                || (s.kind.equals("dig") && s.action.equals("swap_item_with_offhand"))
                || (s.kind.equals("window_click") && s.mode.equals("swap"));
        if (swap) counts[Counts.SWAPS]++;

        // anchor classification first: a charge or detonation click is consumed by the anchor and
        // places no block.
        boolean place = s.kind.equals("place") && s.hasBlock;
        Anchored anchored = place ? classifyAnchor(s) : null;
        boolean consumed = anchored != null && anchored.act() != AnchorAct.PLACE;

        boolean crystalPlace = place && !consumed && s.itemClass == 1;
        boolean crystalAttack = s.kind.equals("interact") && s.action.equals("attack")
                && s.entityClass == 1 && s.entityId >= 0;
        if (crystalPlace) {
            counts[Counts.CRYSTAL_PLACES]++;
            s.role |= Signal.ROLE_CRYSTAL_PLACE; // crystal place
        }
        if (crystalAttack) {
            counts[Counts.CRYSTAL_ATTACKS]++;
            s.role |= Signal.ROLE_CRYSTAL_ATTACK; // crystal attack
        }
        if (anchored != null) {
            AnchorCell known = anchors.get(anchored.cell());
            s.anchorCell = anchored.cell();
            s.anchorCharges = known == null ? -1 : known.charges; // -1 unknown (pre-history or evicted)
            switch (anchored.act()) {
                case PLACE -> {
                    counts[Counts.ANCHOR_PLACES]++;
                    s.role |= Signal.ROLE_ANCHOR_PLACE; // anchor place
                }
                case CHARGE -> {
                    counts[Counts.ANCHOR_CHARGES]++;
                    s.role |= Signal.ROLE_ANCHOR_CHARGE; // anchor charge
                }
                default -> {
                    counts[Counts.ANCHOR_DETONATIONS]++;
                    s.role |= Signal.ROLE_ANCHOR_DETONATE; // anchor detonate
                }
            }
        }
        // any crystal/anchor action is crystal context for the surround/web gate
        if (crystalPlace || crystalAttack || anchored != null) lastCrystalNs = t;
        if (crystalPlace) {
            crystalPlace(s, t);
        }
        if (crystalAttack) {
            crystalAttack(s);
        }
        if (anchored != null) anchorAct(anchored);

        // only clicks that actually place a block are surround/web evidence
        if (place && !consumed) {
            surround(s, t);
            web(s, t);
        }
    }

    // a known anchor cell is charged with glowstone (item class 4) while below 4 charges and
    // detonated otherwise if charged; an anchor item (class 3) placed against a face is a place at
    // the adjacent cell.
    private Anchored classifyAnchor(Signal s) {
        long cell = key(s.bx, s.by, s.bz);
        AnchorCell c = anchors.get(cell);
        // The order matters: glowstone on a known anchor below 4 charges is a charge, any other
        // click on a charged anchor (including glowstone at 4) detonates, and an uncharged known
        // anchor falls through to the place test.
        if (c != null && s.itemClass == 4 && c.charges < 4) return new Anchored(AnchorAct.CHARGE, cell, s.bx, s.by, s.bz);
        if (c != null && c.charges > 0) return new Anchored(AnchorAct.DETONATE, cell, s.bx, s.by, s.bz);
        if (s.itemClass == 3) {
            int[] n = normal(s.face);
            // The new anchor goes into the neighbouring cell along the clicked face, not into the
            // clicked block.
            if (n != null) return new Anchored(AnchorAct.PLACE, key(s.bx + n[0], s.by + n[1], s.bz + n[2]),
                    s.bx + n[0], s.by + n[1], s.bz + n[2]);
        }
        return null;
    }

    private long newCycle(Track tr, int flags, Enemies.Near near) {
        long n = tr.log.add(curStart(), near == null ? -1 : near.id(),
                near == null ? Double.NaN : near.dist(), flags);
        tr.ep.cycles++;
        // A cycle that is full when created counts here; completions reached later are counted by
        // completed().
        if ((flags & tr.full) == tr.full) tr.ep.complete++;
        return n;
    }

    private void openTrack(Track tr, String reason, Enemies.Near near) {
        tr.ep = open(tr.kind, curStart(), reason, near);
        tr.log.reset();
        tr.sinceWindow = 0;
        tr.completeSinceWindow = 0;
        tr.memNom = 1;
        tr.memSto = 1;
    }

    private void acted(Track tr, boolean newCycle) {
        tr.lastAction = curEnd();
        tr.ep.lastActionSeq = cur.seq;
        tr.ep.lastActionNs = now;
        if (newCycle) tr.sinceWindow++;
    }

    private void completed(Track tr) {
        tr.ep.complete++;
        tr.completeSinceWindow++;
        // For example, with step 3 a window is cut after every third completion since the last
        // window.
        if (tr.completeSinceWindow >= tr.c.step()) cycleWindow(tr, curEnd(), "cycle"); // actions AFTER the completing one stay out
    }

    private void crystalPlace(Signal s, long t) {
        Track tr = crystal;
        // The enemy is measured from where the crystal stands: the block centre in x and z, one
        // block up.
        Enemies.Near near = enemies.nearestToPoint(s.bx + 0.5, s.by + 1.0, s.bz + 0.5, TARGET_RADIUS);
        if (near == null) return; // no enemy near -> ignore
        if (tr.ep == null) openTrack(tr, "crystal_place", near);
        long cycle = newCycle(tr, CycleLog.PLACED, near);
        tr.ep.places++;
        long cell = key(s.bx, s.by + 1, s.bz); // crystals stand ON the block
        // drop entries too old to match and keep the queue bounded
        while (!pendingPlaces.isEmpty() && (t - pendingPlaces.peekFirst().ns() > cfg.spawnMatchNs()
                || pendingPlaces.size() >= MAX_PENDING_PLACES)) pendingPlaces.pollFirst();
        pendingPlaces.addLast(new PendingPlace(cell, t, cycle));
        acted(tr, true);
    }

    private void crystalAttack(Signal s) {
        Track tr = crystal;
        Enemies.Near near = enemies.nearest(cfg.enemyRadius());
        // Looked up before any episode opens; with no episode the map was cleared on close, so an
        // attack that opens an episode always starts a new cycle.
        Long known = tr.ep == null ? null : crystalCycles.get(s.entityId);
        if (tr.ep == null) {
            // Only the first attack needs an enemy; inside an open episode an attack counts with
            // no enemy near, and its cycle records id -1.
            if (near == null) return;
            openTrack(tr, "crystal_attack", near);
        }
        tr.ep.attacks++;
        // A known crystal whose cycle has already dropped out of the log is handled like an
        // unknown one and starts a new cycle.
        if (known != null && tr.log.has(known)) { // attacking a known crystal: same cycle, one more leg
            acted(tr, false);
            if (tr.log.mark(known, CycleLog.ATTACKED, tr.full)) completed(tr);
            return;
        }
        // a crystal with no known cycle starts a new one
        long cycle = newCycle(tr, CycleLog.ATTACKED, near);
        crystalCycles.put(s.entityId, cycle);
        acted(tr, true);
    }

    private void spawn(Signal s, long t) {
        if (crystal.ep == null) return;
        if (!Double.isFinite(s.x) || !Double.isFinite(s.y) || !Double.isFinite(s.z)) return; // no position, no join
        // The floored spawn position is the cell above the clicked block, which matches the by+1
        // key stored by crystalPlace.
        long cell = key((int) Math.floor(s.x), (int) Math.floor(s.y), (int) Math.floor(s.z));
        Iterator<PendingPlace> it = pendingPlaces.iterator();
        while (it.hasNext()) {
            PendingPlace p = it.next();
            // The queue is in arrival order, so the oldest unexpired place at that cell takes the
            // spawn.
            if (p.cell() == cell && t - p.ns() <= cfg.spawnMatchNs()) {
                it.remove();
                crystalCycles.put(s.entityId, p.cycle()); // later attack/destroy of this crystal belongs to this place's cycle
                if (crystal.log.mark(p.cycle(), CycleLog.SPAWNED, crystal.full)) completed(crystal);
                return;
            }
        }
    }

    private void destroy(Signal s) {
        if (crystal.ep == null) return;
        // Removing the entry means a crystal's destroy marks its cycle at most once.
        Long cycle = crystalCycles.remove(s.entityId);
        if (cycle != null && crystal.log.mark(cycle, CycleLog.DESTROYED, crystal.full))
            completed(crystal);
    }

    // ---- anchors ---------------------------------------------------------------------------

    private void block(Signal s) {
        long cell = key(s.bx, s.by, s.bz);
        if (s.blockNew == 3) {
            AnchorCell c = anchors.get(cell);
            int charges = Math.max(0, s.charges);
            if (c == null) {
                anchors.put(cell, new AnchorCell(charges));
            } else {
                // Server updates only raise the known charge count, and negative counts are read
                // as 0.
                c.charges = Math.max(c.charges, charges);
            }
        } else {
            anchors.remove(cell); // any other block at the cell removes it
        }
    }

    private void anchorAct(Anchored a) {
        AnchorCell cell = anchors.get(a.cell());
        switch (a.act()) {
            // A place replaces any cell at this key, resetting charges to 0 and dropping its
            // episode link.
            case PLACE -> { // previous cycle is history either way
                cell = new AnchorCell(0);
                anchors.put(a.cell(), cell);
            }
            // Charges change before the enemy check, so the count stays current even when no
            // episode is opened.
            case CHARGE -> cell.charges++;
            default -> {
            }
        }
        Track tr = anchor;
        // no enemy near the anchor: no episode; a detonation still removes the cell
        Enemies.Near near = enemies.nearestToPoint(a.x() + 0.5, a.y() + 0.5, a.z() + 0.5, TARGET_RADIUS);
        if (near == null) {
            if (a.act() == AnchorAct.DETONATE) anchors.remove(a.cell());
            return;
        }
        if (tr.ep == null) openTrack(tr, a.act().reason, near);
        switch (a.act()) {
            case PLACE -> tr.ep.places++;
            case CHARGE -> tr.ep.charges++;
            default -> tr.ep.detonations++;
        }
        boolean linked = cell != null && cell.episode == tr.ep.id && cell.cycle > 0
                && tr.log.has(cell.cycle); // site memory only inside one episode, and only while the log still holds the cycle
        boolean fresh = false, done = false;
        if (linked) {
            done = tr.log.mark(cell.cycle, a.act().flag, tr.full);
        } else {
            long n = newCycle(tr, a.act().flag, near);
            if (cell != null) {
                cell.cycle = n;
                cell.episode = tr.ep.id;
            }
            fresh = true;
        }
        if (a.act() == AnchorAct.DETONATE) anchors.remove(a.cell()); // spent
        // acted() runs before completed() so the window end and lastAction include this action.
        acted(tr, fresh);
        if (done) completed(tr);
    }

    // ---- windows -------------------------------------------------------------------------------

    private void cycleWindow(Track tr, Bound end, String reason) {
        CycleLog log = tr.log;
        long n = log.count();
        if (n == 0) return;
        WindowConfig.Cycles c = tr.c;
        long nomFirst = firstCycle(log, n, c.cycles(), c.capNs(), end.ns());
        long stoFirst = firstCycle(log, n, c.storedCycles(mode), c.storedCapNs(mode), end.ns());
        Window w = window(tr.kind, tr.ep, reason, end);
        w.nomStart = log.bound(nomFirst);
        w.nomEnd = end;
        w.stoStart = log.bound(stoFirst);
        w.stoEnd = end;
        w.lastCycle = n;
        w.nomFirst = nomFirst;
        w.stoFirst = stoFirst;
        w.nomCycles = n - nomFirst + 1;
        w.stoCycles = n - stoFirst + 1;
        long nomComplete = 0, stoComplete = 0;
        // One pass over the stored range also counts the nominal completions among those cycles.
        for (long k = stoFirst; k <= n; k++)
            if ((log.flags(k) & tr.full) == tr.full) {
                stoComplete++;
                if (k >= nomFirst) nomComplete++;
            }
        w.nomComplete = nomComplete;
        w.stoComplete = stoComplete;
        // Memory pointers only move forward within an episode; e.g. memoryNs 30 s and an end at
        // 100 s skip every cycle that began before 70 s.
        long memMin = end.ns() - c.memoryNs(), stoMemMin = end.ns() - c.storedMemoryNs(mode);
        tr.memNom = memPointer(log, tr.memNom, n, memMin);
        tr.memSto = memPointer(log, tr.memSto, n, stoMemMin);
        w.memStart = log.bound(tr.memNom);
        w.stoMemStart = log.bound(tr.memSto);
        w.memCycles = n - tr.memNom + 1;
        w.stoMemCycles = n - tr.memSto + 1;
        // memory clipped = the stored memory pointer sits on the oldest cycle still in the log,
        // older cycles were already dropped, and that oldest cycle is inside the memory span.
        long oldest = log.oldestNumber();
        w.memClipped = oldest > 1 && tr.memSto == oldest
                && log.time(oldest) >= stoMemMin;
        // Clipped when the stored start row is no longer in the history.
        w.clipped = !history.has(w.stoStart.index());
        // the newest cycle carries the window's enemy; the nominal cycles list the distinct enemy ids
        w.enemyId = log.enemy(n);
        w.enemyDist = log.dist(n);
        StringBuilder ids = new StringBuilder();
        List<Integer> seen = new ArrayList<>(MAX_ENEMY_IDS);
        // Walks newest to oldest over the nominal cycles, skipping -1 and repeats; enemies 7, 7,
        // 3, -1, 9 give "7;3;9".
        for (long k = n; k >= nomFirst && seen.size() < MAX_ENEMY_IDS; k--) {
            int id = log.enemy(k);
            if (id >= 0 && !seen.contains(id)) {
                seen.add(id);
                if (ids.length() > 0) ids.append(';');
                ids.append(id);
            }
        }
        w.enemyIds = ids.toString();
        emit(w, tr.ep);
        tr.sinceWindow = 0;
        tr.completeSinceWindow = 0;
    }

    private static long firstCycle(CycleLog log, long n, int cycles, long capNs, long endNs) {
        // Starts at most `cycles` back, never below the oldest logged cycle, then skips cycles
        // older than capNs before the end; e.g. n=10 and cycles=4 start at 7, and at 8 if cycle 7
        // began before end - capNs.
        long k = Math.max(log.oldestNumber(), n - cycles + 1);
        while (k < n && log.time(k) < endNs - capNs)
            k++; // the newest cycle itself always stays
        return k;
    }

    private static long memPointer(CycleLog log, long ptr, long n, long minTime) {
        long p = Math.max(ptr, log.oldestNumber());
        while (p < n && log.time(p) < minTime) p++;
        return p;
    }

    private void close(Track tr, String reason, Bound at) {
        if (tr.ep == null) return;
        // A tail window needs tailWindows on and at least TAIL_MIN_COMPLETE completions since the
        // previous window.
        if (cfg.tailWindows() && tr.completeSinceWindow >= TAIL_MIN_COMPLETE && tr.lastAction != null)
            cycleWindow(tr, tr.lastAction, "episode_close"); // tail window ends at the last action, not the close edge
        tr.ep.close = at;
        tr.ep.closeReason = reason;
        episodeDone(tr.ep);
        tr.ep = null;
        tr.lastAction = null;
        tr.sinceWindow = 0;
        tr.completeSinceWindow = 0;
        if (tr == crystal) {
            pendingPlaces.clear();
            crystalCycles.clear();
        } else {
            // The anchor map outlives the episode, so its links are reset here and a later episode
            // cannot mark an old cycle.
            for (AnchorCell c : anchors.values()) { // cycle links end with the episode; charge counts stay
                c.cycle = 0;
                c.episode = -1;
            }
        }
    }

    // ---- surround rings --------------------------------------------------------------------------

    // ring cells: at foot level directly beside the own hitbox, or (optionally) directly below it
    private boolean surroundCell(int cx, int cy, int cz) {
        // The epsilon keeps a hitbox edge lying exactly on a block boundary out of the next cell;
        // e.g. width 0.6 at x=10.3 gives minX = maxX = 10.
        double hw = enemies.selfWidth() / 2.0;
        double sx = enemies.selfX(), sz = enemies.selfZ();
        int minX = (int) Math.floor(sx - hw + 1e-6), maxX = (int) Math.floor(sx + hw - 1e-6);
        int minZ = (int) Math.floor(sz - hw + 1e-6), maxZ = (int) Math.floor(sz + hw - 1e-6);
        int fy = (int) Math.floor(enemies.selfY() + 1e-6);
        boolean inX = cx >= minX && cx <= maxX, inZ = cz >= minZ && cz <= maxZ;
        if (cy == fy) {
            if (inX && inZ) return false; // the footprint itself is not part of the ring
            // Only cells straight beside the footprint count; diagonal corner cells are excluded.
            return (inX && (cz == minZ - 1 || cz == maxZ + 1)) || (inZ && (cx == minX - 1 || cx == maxX + 1));
        }
        return cfg.surround().includeBelow() && cy == fy - 1 && inX && inZ;
    }

    private void surround(Signal s, long t) {
        if (!enemies.hasSelf()) return; // needs the own position
        int[] n = normal(s.face);
        if (n == null) return;
        boolean side = surroundCell(s.bx + n[0], s.by + n[1], s.bz + n[2]);
        boolean inside = surroundCell(s.bx, s.by, s.bz); // the clicked block itself may be a ring cell
        // The surround role is set on the click before any server confirmation.
        if (side && cfg.surround().blocks().contains(s.item)) s.role |= Signal.ROLE_RING; // surround
        if (!side && !inside) return;
        // Both candidate cells are kept so the server place can confirm either one; a cell that is
        // not on the ring is NO_CELL.
        rings.addLast(new Ring(side ? key(s.bx + n[0], s.by + n[1], s.bz + n[2]) : NO_CELL,
                inside ? key(s.bx, s.by, s.bz) : NO_CELL, curStart(), curEnd(), t, s.seq, enemies.nearest(cfg.enemyRadius()), parentId(), cur.segment));
        while (rings.size() > MAX_RINGS) {
            rings.pollFirst();
            ringsUnconfirmed++;
        }
    }

    // ---- crystal context gate ------------------------------------------------------------------

    private boolean crystalPvp(long from) {
        // No upper bound: any crystal activity from `from` up to the moment of the check passes,
        // including activity after the episode opened.
        return lastCrystalNs != Long.MIN_VALUE && lastCrystalNs >= from;
    }

    // ---- surround bursts -----------------------------------------------------------------------

    /** Confirms a pending surround click with a server-side {@link Signal.Type#PLACED} row. */
    public void placed(Signal p) {
        // Server places are not sequence-checked and do not move the engine clock; their own
        // elapsedNs is compared with each ring's time.
        if (finished || p == null || p.type != Signal.Type.PLACED || !p.hasBlock) return;
        long cell = key(p.bx, p.by, p.bz);
        Ring match = null;
        Iterator<Ring> it = rings.iterator();
        while (it.hasNext()) {
            Ring r = it.next();
            // Expiry is checked only when a server place arrives, and the scan goes on after a
            // match, so every stale ring is dropped on each call.
            if (p.elapsedNs - r.t() > PLACE_CONFIRM_NS) { // the place never came
                it.remove();
                ringsUnconfirmed++;
            } else if (match == null && (r.cell() == cell || r.clicked() == cell)) { // oldest match wins
                it.remove();
                match = r;
            }
        }
        if (match == null) return;
        // A matched ring whose place was cancelled or used an item outside the configured set is
        // consumed but counted as rejected.
        if (!p.cancelled && cfg.surround().blocks().contains(p.item)) ring(match);
        else ringsRejected++;
    }

    private void ring(Ring r) {
        long t = r.t();
        // Length is measured from the first block; an over-long burst closes before this ring is
        // handled, so this ring starts a new candidate run.
        if (burst != null && t - burst.first.ns() > cfg.surround().maxNs())
            closeBurst("max_length", burst.last); // over-long bursts close at their last block
        if (burst == null) { // gather candidates until enough arrive within the gap
            // The gap is measured from the latest confirmation, so a run stays alive as long as
            // each block follows the one before it within minGapNs.
            if (candFirst != null && t - candLastNs <= cfg.surround().minGapNs()) {
                candCount++;
                candLastNs = Math.max(candLastNs, t);
            } else {
                if (candFirst != null) surroundShort++;
                candFirst = r.start();
                candLastNs = t;
                candCount = 1;
                candNear = r.near();
                candParent = r.parent();
                candSegment = r.segment();
            }
            // For example, with minBlocks 3 the third confirmation within the gap opens the burst
            // episode.
            if (candCount < cfg.surround().minBlocks()) return;
            // The episode is built here instead of by open() so it starts at the first candidate
            // and takes that candidate's segment, marker and nearest enemy.
            Episode ep = new Episode(nextEpisode++, Kind.SURROUND, mode, candFirst,
                    "surround_place", candSegment, markerAt(candFirst.seq()).text());
            if (candNear != null) {
                ep.enemyId = candNear.id();
                ep.enemyDist = candNear.dist();
            }
            episodesByKind.merge(Kind.SURROUND, 1L, Long::sum);
            ep.parent = candParent;
            ep.blocks = candCount - 1; // the current block is added below
            burst = new Burst(ep, candFirst);
            candFirst = null;
        }
        if (burst.last == null || r.end().seq() >= burst.last.seq()) { // confirmations can arrive reordered
            burst.last = r.end(); // the end never moves backward
            burst.ep.lastActionSeq = r.seq();
            burst.ep.lastActionNs = t;
        }
        burst.ep.blocks++;
    }

    private void closeBurst(String reason, Bound at) {
        Burst b = burst;
        burst = null;
        b.ep.close = at;
        b.ep.closeReason = reason;
        Window w = window(Kind.SURROUND, b.ep, "burst_end", b.last);
        w.enemyId = b.ep.enemyId;
        w.enemyDist = b.ep.enemyDist;
        w.enemyIds = b.ep.enemyId >= 0 ? Integer.toString(b.ep.enemyId) : "";
        // The burst window waits in pending so a stored pad can reach past the last block; it is
        // finalized once stoEndNs has passed.
        Pending p = new Pending(w, b.ep);
        long pad = cfg.surround().storedPadNs(mode);
        p.fixedNomStart = b.first;
        p.fixedNomEnd = b.last;
        p.nomStartNs = b.first.ns();
        p.nomEndNs = b.last.ns();
        p.stoStartNs = b.first.ns() - pad;
        p.stoEndNs = b.last.ns() + pad;
        // With no pad the stored span is the nominal span and no history lookup is needed.
        p.fixedStored = pad == 0;
        addPending(p);
    }

    // ---- web samples ---------------------------------------------------------------------------

    private void web(Signal s, long t) {
        if (s.itemClass != 6) return;
        int[] n = normal(s.face);
        if (n == null) return;
        double cx = s.bx + n[0] + 0.5, cy = s.by + n[1] + 0.5, cz = s.bz + n[2] + 0.5;
        Enemies.Near near = enemies.nearestToPoint(cx, cy, cz, cfg.webRadius());
        if (near == null) {
            websIgnored++;
            return;
        } // no enemy near -> ignore
        s.role |= Signal.ROLE_WEB; // web
        // Each merge moves webLastNs, so the window chains: with webMergeNs 2 s, webs at 0, 1.5
        // and 3 s form one sample.
        if (webPending != null && !webPending.done && t - webLastNs <= cfg.webMergeNs()) {
            // a follow-up web within the merge window extends the open sample
            Pending p = webPending;
            p.ep.blocks++;
            p.ep.lastActionSeq = s.seq;
            p.ep.lastActionNs = t;
            // Only the end moves; the sample keeps its original start.
            p.nomEndNs = t + cfg.web().postNs();
            p.stoEndNs = t + cfg.web().storedPostNs(mode);
            webLastNs = t;
            websMerged++;
            return;
        }
        Episode ep = open(Kind.WEB, curStart(), "web_place", near);
        ep.parent = parentId();
        ep.blocks = 1;
        ep.lastActionSeq = s.seq;
        ep.lastActionNs = t;
        webPending = sample(Kind.WEB, cfg.web(), ep, near, t);
        webLastNs = t;
    }

    // ---- totem / damage / resurrect --------------------------------------------------------------

    private void damage(Signal s, long t) {
        if (s.cancelled) return;
        // Damage dealt by the own player does not count as combat.
        boolean byPlayer = s.otherType.equals("player") && !s.otherSelf;
        boolean explosion = s.cause.equals("entity_explosion") || s.cause.equals("block_explosion");
        if (byPlayer || explosion) lastCombatNs = t;
        // any explosion damage also counts as crystal context
        if (explosion) {
            lastCrystalNs = t;
        }
    }

    // a totem pop counts inside an open crystal/anchor episode, or within the combat memory after
    // damage from another player or an explosion.
    private void resurrect(Signal s, long t) {
        if (s.cancelled) return;
        String reason;
        if (crystal.ep != null) reason = "pop_crystal_episode";
        else if (anchor.ep != null) reason = "pop_anchor_episode";
        else if (lastCombatNs != Long.MIN_VALUE && t - lastCombatNs <= cfg.combatMemoryNs())
            reason = "pop_after_damage";
        else {
            totemsIgnored++;
            return;
        }
        // Counted for all three pop reasons.
        totemsInCombat++;
        Enemies.Near near = enemies.nearest(cfg.enemyRadius());
        Episode ep = open(Kind.TOTEM, curStart(), reason, near);
        ep.parent = parentId();
        ep.lastActionSeq = s.seq;
        ep.lastActionNs = t;
        sample(Kind.TOTEM, cfg.totem(), ep, near, t);
    }

    // one sample = one window around a single event, finalized once its stored end time has passed
    private Pending sample(Kind kind, WindowConfig.Sample sc, Episode ep, Enemies.Near near, long t) {
        Window w = window(kind, ep, "event", curEnd());
        if (near != null) {
            w.enemyId = near.id();
            w.enemyDist = near.dist();
        }
        StringBuilder ids = new StringBuilder();
        if (near != null) ids.append(near.id());
        int added = near == null ? 0 : 1;
        for (Enemies.Near e : enemies.within(cfg.enemyRadius())) {
            if (added >= MAX_ENEMY_IDS) break;
            if (near != null && e.id() == near.id()) continue;
            if (ids.length() > 0) ids.append(';');
            ids.append(e.id());
            added++;
        }
        w.enemyIds = ids.toString();
        Pending p = new Pending(w, ep);
        p.nomStartNs = t - sc.preNs();
        p.nomEndNs = t + sc.postNs();
        p.stoStartNs = t - sc.storedPreNs(mode);
        p.stoEndNs = t + sc.storedPostNs(mode);
        addPending(p);
        return p;
    }

    private void addPending(Pending p) {
        // Reaching the limit finalizes the oldest in-flight window early, so the list never
        // exceeds maxPending.
        while (pending.size() >= cfg.maxPending()) { // too many in flight: finalize the oldest early
            pendingForced++;
            finalizePending(pending.remove(0), "forced");
        }
        pending.add(p);
    }

    private void finalizePending(Pending p, String earlyReason) {
        p.done = true;
        Window w = p.w;
        // Fixed bounds come from burst blocks; samples resolve their times against the history.
        w.nomStart = p.fixedNomStart != null ? p.fixedNomStart : startAt(p.nomStartNs);
        w.nomEnd = p.fixedNomEnd != null ? p.fixedNomEnd : endAt(p.nomEndNs);
        if (p.fixedStored) {
            w.stoStart = w.nomStart;
            w.stoEnd = w.nomEnd;
        } else {
            w.stoStart = startAt(p.stoStartNs);
            w.stoEnd = endAt(p.stoEndNs);
            if (w.stoStart.index() > w.nomStart.index()) w.stoStart = w.nomStart.withNs(p.stoStartNs); // stored span never narrower than nominal
            if (w.stoEnd.index() < w.nomEnd.index()) w.stoEnd = w.nomEnd.withNs(p.stoEndNs);
        }
        // A forced or session-end finalization before the stored end is marked truncated.
        w.truncated = now < p.stoEndNs; // finalized before the stored end time was reached
        w.clipped = before(p.stoStartNs) || !history.has(w.stoStart.index());
        // The gate is checked at finalization, so crystal activity that happens while the sample
        // is still pending also qualifies it.
        if ((p.ep.kind == Kind.SURROUND || p.ep.kind == Kind.WEB)
                && !crystalPvp(p.ep.open.ns() - CRYSTAL_CONTEXT_NS)) { // no crystal context -> no window
            if (p.ep.kind == Kind.SURROUND) surroundNoCrystal++;
            else {
                webNoCrystal++;
                // Surround episodes already got their close bound in closeBurst; only webs take it
                // here.
                p.ep.close = w.stoEnd;
            }
            p.ep.closeReason = "no_crystal_pvp";
            episodeDone(p.ep);
            return;
        }
        emit(w, p.ep);
        if (p.ep.kind != Kind.SURROUND) { // single-window episodes close with their sample
            p.ep.close = w.stoEnd;
            // A truncated sample records the early reason when one is given.
            p.ep.closeReason = w.truncated ? (earlyReason == null ? "truncated" : earlyReason) : "sample_end";
        }
        episodeDone(p.ep);
    }

    // ---- session edges / markers -----------------------------------------------------------------

    private void marker(Signal s) {
        if (s.kind.equals("operator")) {
            counts[Counts.MARKERS]++;
            markers.addLast(new Marker(s.seq, s.text));
            while (markers.size() > MAX_MARKERS)
                markers.pollFirst(); // bounded tail
            return;
        }
        if (!s.kind.equals("system")) return;
        String word = s.text;
        int space = word.indexOf(' ');
        if (space >= 0) word = word.substring(0, space); // only the first word matters
        switch (word) {
            case "death", "quit", "world_change", "respawn" -> {
                if (candFirst != null) {
                    surroundShort++;
                    candFirst = null;
                }
                // Rings still unconfirmed at a session edge are counted as unconfirmed.
                ringsUnconfirmed += rings.size(); // unconfirmed rings end here
                rings.clear();
                Bound at = curEnd();
                close(crystal, word, at);
                close(anchor, word, at);
                if (burst != null) closeBurst(word, at);
                // Known anchors survive only a quit; death, respawn and world change forget them.
                if (!word.equals("quit")) anchors.clear(); // known anchor sites are kept only across a quit
                if (word.equals("world_change")) enemies.clear(); // other players are forgotten on world change
            }
            case "teleport" -> {
                counts[Counts.TELEPORTS]++;
                s.role |= Signal.ROLE_TELEPORT; // teleport
            }
            default -> {
            }
        }
    }

    /**
     * True when no episode is open, no burst assembles, and no sample is waiting for its
     * stored end time.
     */
    public boolean quiet() {
        // Rings awaiting confirmation and candidate runs are not considered.
        return crystal.ep == null && anchor.ep == null && burst == null && pending.isEmpty();
    }

    // counters for the session report
    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("signals", signals);
        m.put("out_of_order", outOfOrder);
        m.put("history_rows", history.count());
        m.put("totem_pops_in_combat", totemsInCombat);
        m.put("totem_pops_ignored", totemsIgnored);
        m.put("web_places_without_enemy", websIgnored);
        m.put("pending_forced", pendingForced);
        // A candidate run still open counts as short in the report.
        m.put("surround_short_runs", surroundShort + (candFirst != null ? 1 : 0));
        m.put("surround_places_unconfirmed", ringsUnconfirmed);
        m.put("surround_places_rejected", ringsRejected);
        m.put("surround_without_crystal_pvp", surroundNoCrystal);
        m.put("webs_without_crystal_pvp", webNoCrystal);
        m.put("webs_merged", websMerged);
        m.put("pending", pending.size());
        Map<String, Object> w = new LinkedHashMap<>(), e = new LinkedHashMap<>();
        for (Kind k : Kind.values()) {
            w.put(k.code(), windowsByKind.getOrDefault(k, 0L));
            e.put(k.code(), episodesByKind.getOrDefault(k, 0L));
        }
        m.put("windows", w);
        m.put("episodes", e);
        return m;
    }
}
