package italy.mlsac.net.crystal.grid;

import java.util.ArrayDeque;

/** Ring-buffered event state and per-bin feature builder for the flare-grid-6
 *  extension. <p>
 *
 *  Per-bin values are staged in {@code raw} and written to the x grid once at
 *  the end of {@link #build}. */
final class GridSix {

    private static final int T = 256;
    private static final int C = GridSpec6.C;

    private static final long BIG = Long.MAX_VALUE;
    private static final long NONE = Long.MIN_VALUE;
    private static final double SPIKE_DEG = 15.0;
    private static final double RET_FRAC = 0.5;
    private static final int MAX_WALK = 4;
    private static final int MAX_PENDING = 4096;

    /** Pending acknowledgement of a spawn. ackSeq stays Long.MAX_VALUE until a
     *  pong resolves it. */
    static final class Ack {
        long seq;
        long ns;
        long txn;
        boolean walk;
        int steps;
        long ackSeq = BIG;
        long ackNs;
    }

    /** Retained-event rings, indexed by a running count modulo capacity. */
    private final int rotCap;
    private final long[] rSeq;      // rotation frame seq
    private final long[] rCt;       // tick of each rotation frame
    private final double[] rYaw, rPitch;
    private long rCount;

    private final int acCap;
    private final long[] aSeq, aCt, aNs;
    private final double[] aEnt;        // x, y, z interleaved
    private final double[] aAge;
    private final Ack[] aSpawn;         // spawn ack of each attack, may be null
    private final long[] aBoxSeq;       // ctx-frame seq the box values came from, NONE if uncomputed
    private final float[] aBoxPost, aBoxSnap;
    private final boolean[] aBoxOk;
    private final long[] aEyeSeq;       // ctx-frame seq the eye came from, NONE if unknown
    private final double[] aEye;        // x, y, z interleaved
    private long aCount;

    private final int plCap;
    private final long[] pSeq, pCt, pNs;
    private final int[] pItem;
    private final boolean[] pPrevSame;  // a held-slot change was already seen in this place's tick
    private final long[] pSwap;         // seq of a later same-tick held-slot change, Long.MAX_VALUE if none
    private long pCount;
    private long swapFrom;              // first place index not yet scanned by a held-slot change
    private boolean held;               // whether a held-slot change was seen
    private long heldCt;                // tick of the latest held-slot change
    private boolean tickSeen;

    private ArrayDeque<Ack> unbound = new ArrayDeque<>();
    private ArrayDeque<Ack> bound = new ArrayDeque<>();
    private long maxPongTxn = Long.MIN_VALUE;

    GridSix(int capacity) {
        // Capacity 1024 gives 256 rotation slots and 64 attack and place slots; smaller capacities
        // still get at least 64 and 32.
        rotCap = Math.max(64, capacity / 4);
        rSeq = new long[rotCap]; rCt = new long[rotCap];
        rYaw = new double[rotCap]; rPitch = new double[rotCap];
        acCap = Math.max(32, capacity / 16);
        aSeq = new long[acCap]; aCt = new long[acCap]; aNs = new long[acCap];
        aEnt = new double[acCap * 3]; aAge = new double[acCap];
        aSpawn = new Ack[acCap]; aBoxSeq = new long[acCap];
        aBoxPost = new float[acCap]; aBoxSnap = new float[acCap]; aBoxOk = new boolean[acCap];
        aEyeSeq = new long[acCap]; aEye = new double[acCap * 3];
        plCap = Math.max(32, capacity / 16);
        pSeq = new long[plCap]; pCt = new long[plCap]; pNs = new long[plCap];
        pItem = new int[plCap]; pPrevSame = new boolean[plCap]; pSwap = new long[plCap];
    }

    /** Retained array bytes for a given capacity. */
    static long retainedBytes(int capacity) {
        long rot = Math.max(64, capacity / 4);
        long ac = Math.max(32, capacity / 16);
        long pl = Math.max(32, capacity / 16);
        // Per-slot bytes in constructor order, with each Ack reference counted as 8 and each
        // boolean as 1; the Ack objects themselves are not counted. Capacity 1024 gives 256 * 32 +
        // 64 * 113 + 64 * 37 = 17792. Adding an array means updating this sum.
        return rot * 32 + ac * (8 + 8 + 8 + 24 + 8 + 8 + 8 + 4 + 4 + 1 + 8 + 24)
                + pl * (8 + 8 + 8 + 4 + 1 + 8);
    }

    /** Queues an ack for a spawn row; it stays unbound until the next ping.
     *  Returns the ack so the caller can attach it to the attack. */
    Ack spawn(GridRow r) {
        Ack a = new Ack();
        a.seq = r.seq;
        a.ns = r.elapsedNs;
        unbound.addLast(a);
        // Past MAX_PENDING the oldest ack is dropped unresolved; the attack holding it keeps
        // ackSeq at Long.MAX_VALUE.
        if (unbound.size() > MAX_PENDING) unbound.pollFirst();
        return a;
    }

    /** A ping binds every unbound ack to its txn. An ack bound to a txn that a
     *  pong has already reached is marked as walking. */
    void ping(GridRow r) {
        Ack a;
        while ((a = unbound.pollFirst()) != null) {
            a.txn = r.txn;
            // maxPongTxn starts at Long.MIN_VALUE, so acks bound before any pong never walk.
            a.walk = maxPongTxn >= r.txn;
            bound.addLast(a);
            if (bound.size() > MAX_PENDING) bound.pollFirst();
        }
    }

    /** A pong resolves bound acks whose txn it reaches; walking acks also
     *  resolve after MAX_WALK unresolved pongs. Unresolved acks count a step
     *  and stay queued. */
    void pong(GridRow r) {
        if (!bound.isEmpty()) {
            // Unresolved acks are rebuilt into a new queue in their old order. Resolved ones leave
            // the queue but stay referenced from their attacks.
            ArrayDeque<Ack> keep = new ArrayDeque<>();
            Ack a;
            while ((a = bound.pollFirst()) != null) {
                // A walking ack is passed over by at most four pongs. Each miss raises steps, and
                // once steps reaches MAX_WALK the next pong resolves it whatever its txn.
                boolean take = a.walk ? (r.txn >= a.txn || a.steps >= MAX_WALK)
                        : r.txn >= a.txn;
                if (take) {
                    a.ackSeq = r.seq;
                    a.ackNs = r.elapsedNs;
                } else {
                    a.steps++;
                    keep.addLast(a);
                }
            }
            bound = keep;
        }
        // Updated after the scan; it only sets the walk flag of acks bound by later pings.
        maxPongTxn = Math.max(maxPongTxn, r.txn);
    }

    /** Records rotation, crystal-attack and place rows into their rings and
     *  tracks held-slot changes. {@code spawn} is the attack's ack, or null. */
    void event(GridRow r, Ack spawn) {
        if (r.action && r.tickKnown) tickSeen = true;
        if (r.rotation) {
            int i = (int) (rCount % rotCap);
            rSeq[i] = r.seq;
            rCt[i] = r.ct;
            rYaw[i] = r.yaw;
            rPitch[i] = r.pitch;
            rCount++;
        }
        if (r.attackCrystal) {
            int i = (int) (aCount % acCap);
            aSeq[i] = r.seq;
            aCt[i] = r.ct;
            aNs[i] = r.elapsedNs;
            aEnt[i * 3] = r.entityX;
            aEnt[i * 3 + 1] = r.entityY;
            aEnt[i * 3 + 2] = r.entityZ;
            aAge[i] = r.ageTicks;
            aSpawn[i] = spawn;
            // Long.MIN_VALUE marks box and eye as not yet filled, so the first context row for
            // this attack wins.
            aBoxSeq[i] = NONE;
            aBoxOk[i] = false;
            aEyeSeq[i] = NONE;
            aCount++;
        }
        if (r.place) {
            int i = (int) (pCount % plCap);
            pSeq[i] = r.seq;
            pCt[i] = r.ct;
            pNs[i] = r.elapsedNs;
            pItem[i] = r.item;
            // Marks a place that follows a held-slot change in its own tick; a later change in
            // that same tick makes it a swap-back.
            pPrevSame[i] = held && heldCt == r.ct;
            // Long.MAX_VALUE fails the pSwap <= end test in build until a swap-back is found.
            pSwap[i] = Long.MAX_VALUE;
            pCount++;
        }
        if (r.heldSlot) {
            // A retained place between two held-slot changes in the same tick
            // is a swap-back; each place is scanned by one change only.
            for (long k = Math.max(swapFrom, oldest(pCount, plCap)); k < pCount; k++) {
                int i = (int) (k % plCap);
                if (pPrevSame[i] && pCt[i] == r.ct) pSwap[i] = r.seq;
            }
            // Places recorded after this change are left for the next change to scan.
            swapFrom = pCount;
            held = true;
            heldCt = r.ct;
        }
    }

    /** Context rows fill box angles and eye position for the attack they refer
     *  to; the first context row seen for an attack wins. */
    void context(GridRow r) {
        // find and the bound searches need each ring's seqs to be recorded in ascending order. An
        // attack that has already been overwritten is not found, and its context row is ignored.
        long k = find(aSeq, aCount, acCap, r.refSeq);
        if (k < 0) return;
        int i = (int) (k % acCap);
        // aBoxSeq is claimed even when the inputs below are incomplete, so a later context row
        // never retries; aBoxOk then stays false.
        if (aBoxSeq[i] == NONE) {
            aBoxSeq[i] = r.seq;
            double ex = aEnt[i * 3], ey = aEnt[i * 3 + 1], ez = aEnt[i * 3 + 2];
            if (!Double.isNaN(ex) && !Double.isNaN(ey) && !Double.isNaN(ez)
                    && !Double.isNaN(r.eyeX) && !Double.isNaN(r.yawPre) && !Double.isNaN(r.pitchPre)
                    && r.postKnown) {
                double[] eye = {r.eyeX, r.eyeY, r.eyeZ};
                double[] ent = {ex, ey, ez};
                double bpre = boxAng(look(r.yawPre, r.pitchPre), eye, ent);
                double bpost = boxAng(look(r.yawPost, r.pitchPost), eye, ent);
                // Stored in units of 30 degrees, so bpost 45 gives 1.5. The snap is clipped to
                // [-90, 90] first, so bpre 60 and bpost 5 give 55 / 30, about 1.83.
                aBoxPost[i] = (float) (clip(bpost, 0, 180) / 30);
                aBoxSnap[i] = (float) (clip(bpre - bpost, -90, 90) / 30);
                aBoxOk[i] = true;
            }
        }
        if (aEyeSeq[i] == NONE && !Double.isNaN(r.eyeX)) {
            aEyeSeq[i] = r.seq;
            aEye[i * 3] = r.eyeX; aEye[i * 3 + 1] = r.eyeY; aEye[i * 3 + 2] = r.eyeZ;
        }
    }

    /** True when any channel could have evicted a row the window needs. */
    boolean clipped(long start) {
        // Once the ring has wrapped, slot count % cap holds the oldest retained row. If even that
        // row is at or after start, an overwritten row may also have been inside the window.
        if (aCount > acCap && aSeq[(int) (aCount % acCap)] >= start) return true;
        if (pCount > plCap && pSeq[(int) (pCount % plCap)] >= start) return true;
        if (rCount > rotCap) {
            long i0 = lowerBound(rSeq, rCount, rotCap, start);
            // The smallest needed index is max(i0-2, 0); the oldest retained
            // is rCount - rotCap.
            return oldest(rCount, rotCap) > Math.max(i0 - 2, 0);
        }
        return false;
    }

    /** Writes the x grid for [start,end]; {@code ctLast} closes the last bin. */
    void build(float[] raw, float[] x, long start, long end, long ctLast, int tl) {
        // Only the last tl bins get validity flags and window rollups. tl 100 gives firstBin 156;
        // tl of 256 or more gives 0.
        int firstBin = Math.max(0, T - tl);

        // Look vectors for the rotation frames in the window plus up to two
        // frames before it.
        long n = rCount;
        // A spike needs three frames: the step into frame k and the return from k-1 to k+1.
        boolean rotOk = n > 0, rotOk6 = n >= 3;
        long rOld = oldest(rCount, rotCap);
        long rotFirst = lowerBound(rSeq, rCount, rotCap, start);
        long rotEnd = upperBound(rSeq, rCount, rotCap, end);
        // Starts two frames before the window but never before the oldest retained frame.
        long lo = Math.max(rOld, rotFirst - 2);
        int span = (int) Math.max(0, rotEnd - lo);
        double[] lx = new double[span], ly = new double[span], lz = new double[span];
        for (int q = 0; q < span; q++) {
            int i = (int) ((lo + q) % rotCap);
            double y = Math.toRadians(rYaw[i]), p = Math.toRadians(rPitch[i]);
            lx[q] = -Math.sin(y) * Math.cos(p); ly[q] = -Math.sin(p); lz[q] = Math.cos(y) * Math.cos(p);
        }
        Rot rot = new Rot(lo, rotEnd, lx, ly, lz, n);

        long attackFirst = lowerBound(aSeq, aCount, acCap, start);
        long attackEnd = upperBound(aSeq, aCount, acCap, end);
        long plFirst = lowerBound(pSeq, pCount, plCap, start);
        long plEnd = upperBound(pSeq, pCount, plCap, end);

        if (rotOk) {
            for (int b = firstBin; b < T; b++) raw[b * C + GridSpec6.ROT_VALID] = 1f;
            if (rotOk6) {
                // Rotation spikes: the largest spike step per bin.
                for (long k = Math.max(rotFirst, 1); k + 1 < rotEnd; k++) {
                    if (rot.spike(k)) {
                        long bin = bin(rSeqAt(k), ctOfRot(k), ctLast);
                        if (bin >= 0) {
                            int at = (int) bin * C + GridSpec6.ROT_SPIKE;
                            // A 45 degree step gives 1.5; steps cap at 180, giving 6.
                            float v = (float) (Math.min(rot.step(k), 180) / 30);
                            raw[at] = Math.max(raw[at], v);
                        }
                    }
                }
            }
            // Count attacks and places next to a rotation spike.
            for (long k = attackFirst; k < attackEnd; k++) {
                int i = (int) (k % acCap);
                // Passing end keeps rotations after the window from counting.
                if (actSpike(rot, aSeq[i], end)) {
                    long bin = bin(aSeq[i], aCt[i], ctLast);
                    if (bin >= 0) raw[(int) bin * C + GridSpec6.AC_SPIKE] += 1f;
                }
            }
            for (long k = plFirst; k < plEnd; k++) {
                int i = (int) (k % plCap);
                if (placeItem(pItem[i]) && actSpike(rot, pSeq[i], end)) {
                    long bin = bin(pSeq[i], pCt[i], ctLast);
                    if (bin >= 0) raw[(int) bin * C + GridSpec6.PL_SPIKE] += 1f;
                }
            }
        }

        // Box angles per attack bin, max-reduced; staged in degrees and
        // scaled back below.
        for (int b = firstBin; b < T; b++) raw[b * C + GridSpec6.BOX_VALID] = 1f;
        for (long k = attackFirst; k < attackEnd; k++) {
            int i = (int) (k % acCap);
            // Box values from a context row after end are ignored.
            if (aBoxOk[i] && aBoxSeq[i] <= end) {
                long bin = bin(aSeq[i], aCt[i], ctLast);
                if (bin >= 0) {
                    int at = (int) bin * C;
                    // Scaled back to degrees so that when several attacks share a bin the largest
                    // is kept; the normalisation loop divides by 30 again.
                    raw[at + GridSpec6.BOX_POST] = Math.max(raw[at + GridSpec6.BOX_POST], aBoxPost[i] * 30f);
                    raw[at + GridSpec6.BOX_SNAP] = Math.max(raw[at + GridSpec6.BOX_SNAP], aBoxSnap[i] * 30f);
                }
            }
        }

        // Swap-backs, only once an action row has carried a known tick.
        if (tickSeen) {
            for (int b = firstBin; b < T; b++) raw[b * C + GridSpec6.SWAP_VALID] = 1f;
            for (long k = plFirst; k < plEnd; k++) {
                int i = (int) (k % plCap);
                // A swap-back counts only once its closing held-slot change lies inside the
                // window.
                if (pSwap[i] <= end) {
                    long bin = bin(pSeq[i], pCt[i], ctLast);
                    if (bin >= 0) raw[(int) bin * C + GridSpec6.SWAPBACK] += 1f;
                }
            }
        }

        // Normalise the staged values into x.
        for (int b = 0; b < T; b++) {
            int base = b * C;
            x[base + GridSpec6.ROT_SPIKE] = raw[base + GridSpec6.ROT_SPIKE];
            // log1p compresses counts: 3 events give ln 4, about 1.39.
            x[base + GridSpec6.AC_SPIKE] = (float) Math.log1p(raw[base + GridSpec6.AC_SPIKE]);
            x[base + GridSpec6.PL_SPIKE] = (float) Math.log1p(raw[base + GridSpec6.PL_SPIKE]);
            x[base + GridSpec6.ROT_VALID] = raw[base + GridSpec6.ROT_VALID];
            x[base + GridSpec6.BOX_POST] = raw[base + GridSpec6.BOX_POST] / 30f;
            x[base + GridSpec6.BOX_SNAP] = raw[base + GridSpec6.BOX_SNAP] / 30f;
            x[base + GridSpec6.BOX_VALID] = raw[base + GridSpec6.BOX_VALID];
            x[base + GridSpec6.SWAPBACK] = (float) Math.log1p(raw[base + GridSpec6.SWAPBACK]);
            x[base + GridSpec6.SWAP_VALID] = raw[base + GridSpec6.SWAP_VALID];
        }

        history(x, start, end, ctLast, firstBin, rot,
                rotOk6, attackFirst, attackEnd, plFirst, plEnd, rotFirst, rotEnd);
    }

    /** Per-bin event values and window-wide rollups over crystal places and
     *  crystal attacks. */
    private void history(float[] x, long start, long end, long ctLast, int firstBin, Rot rot,
                         boolean rotOk6, long attackFirst, long attackEnd, long plFirst,
                         long plEnd, long rotFirst, long rotEnd) {
        // Interval statistics over crystal places (item 1).
        if (rotOk6) fill(x, firstBin, GridSpec6.EV_VALID, 1.0);
        int plc = 0;
        for (long k = plFirst; k < plEnd; k++) if (pItem[(int) (k % plCap)] == 1) plc++;
        long[] plNs = new long[plc];
        long[] plCt = new long[plc];
        int w = 0;
        for (long k = plFirst; k < plEnd; k++) { // filter order is ascending seq order
            int i = (int) (k % plCap);
            if (pItem[i] == 1) { plNs[w] = pNs[i]; plCt[w] = pCt[i]; w++; }
        }
        boolean plValid = false;
        // Four places give the three intervals the statistics need.
        if (plc >= 4) {
            double[] dd = new double[plc - 1];
            for (int i = 1; i < plc; i++) dd[i - 1] = (plNs[i] - plNs[i - 1]) / 1e6;
            double mu = mean(dd), sd = std(dd, mu);
            // Coefficient of variation of place intervals mapped to 1 / (1 + cv). Equal intervals
            // give 1; a non-positive mean uses cv 10, giving about 0.09.
            fill(x, firstBin, GridSpec6.PL_CV, 1.0 / (1.0 + (mu > 0 ? sd / mu : 10)));
            // A 50 ms shortest interval gives 0.5; negative intervals count as 0.
            fill(x, firstBin, GridSpec6.PL_MIN, 1.0 / (1.0 + Math.max(min(dd), 0) / 50));
            fill(x, firstBin, GridSpec6.PL_VALID, 1.0);
            plValid = true;
        }

        int na = (int) Math.max(0, attackEnd - attackFirst);
        if (na == 0) return;
        double med = 0;
        // Median over steps between two frames inside the window. With fewer than two such frames
        // med stays 0 and EV_REL divides by 1.
        if (rotEnd - (rotFirst + 1) > 0) {
            double[] st = new double[(int) (rotEnd - (rotFirst + 1))];
            for (long k = rotFirst + 1; k < rotEnd; k++) st[(int) (k - rotFirst - 1)] = rot.step(k);
            med = median(st);
        }

        // Sorted ticks of attacks and crystal places, to count attacks that
        // share their tick with another event.
        long[] cts = new long[na + plc];
        for (int a = 0; a < na; a++) cts[a] = aCt[(int) ((attackFirst + a) % acCap)];
        System.arraycopy(plCt, 0, cts, na, plc);
        java.util.Arrays.sort(cts);

        float[] cnt = new float[T * 6];
        int npost = 0, nbig = 0, nsnapb = 0, ntgt = 0, nleave = 0, nfov = 0, nsame = 0;
        double[] rr = new double[na]; int nr = 0;
        double[] rs = new double[na]; int ns = 0;
        double[] gaps = new double[na]; int ng = 0;

        for (int a = 0; a < na; a++) {
            int i = (int) ((attackFirst + a) % acCap);
            long s = aSeq[i];
            long bin = bin(s, aCt[i], ctLast);
            boolean okb = bin >= 0;
            int base = (int) Math.max(bin, 0) * C;

            // Missing neighbours take NONE or BIG, so the start and end checks below fail for
            // them.
            long j = rot.upper(s); // j-1 is the last rotation at or before the attack
            long sm1 = j - 1 >= 0 ? rot.seqOr(j - 1, NONE) : NONE;
            long sm2 = j - 2 >= 0 ? rot.seqOr(j - 2, NONE) : NONE;
            long s0 = j < rot.n ? rot.seqOr(j, BIG) : BIG;
            long sp1 = j + 1 < rot.n ? rot.seqOr(j + 1, BIG) : BIG;
            // The step from the last frame at or before the attack to the first frame after it,
            // with both frames inside the window.
            boolean postk = sm1 >= start && s0 <= end && rotOk6;
            boolean prek = sm2 >= start && rotOk6;
            boolean retk = postk && sp1 <= end;
            double post = postk ? rot.step(j) : 0, pre = prek ? rot.step(j - 1) : 0;
            // An unknown return angle is infinite, so snapb stays false.
            double ret = retk ? rot.angleBetween(j - 1, j + 1) : Double.POSITIVE_INFINITY;

            boolean ctxk = aEyeSeq[i] != Long.MIN_VALUE && aEyeSeq[i] <= end
                    && finite(aEye, i) && finite(aEnt, i);
            double bpre = Double.NaN, bprev = Double.NaN, bpost = Double.NaN;
            if (ctxk && rotOk6) {
                double[] eye = {aEye[i * 3], aEye[i * 3 + 1], aEye[i * 3 + 2]};
                double[] ent = {aEnt[i * 3], aEnt[i * 3 + 1], aEnt[i * 3 + 2]};
                if (sm1 >= start) bpre = boxAng(rot.look(j - 1), eye, ent);
                if (sm2 >= start) bprev = boxAng(rot.look(j - 2), eye, ent);
                if (postk) bpost = boxAng(rot.look(j), eye, ent);
            }
            // Same shape as Rot.spike but with a 10 degree threshold: post 20 with ret 8 counts,
            // ret 12 does not.
            boolean snapb = retk && post > 10 && ret < RET_FRAC * post;
            // NaN box angles fail every comparison, so attacks without eye or rotation data never
            // count here.
            boolean tgt = ctxk && sm2 >= start && bpre <= 3 && bprev >= 10;
            boolean leave = ctxk && postk && bpre <= 3 && bpost >= 10;
            boolean fov = ctxk && sm1 >= start && bpre > 20;

            Ack sp = aSpawn[i];
            boolean spk = sp != null && sp.seq >= start;
            // Milliseconds from the ack's pong to the attack; negative when the attack came first.
            double rack = sp != null && sp.ackSeq != BIG ? (aNs[i] - sp.ackNs) / 1e6 : Double.NaN;
            double rsp = sp != null ? (aNs[i] - sp.ns) / 1e6 : Double.NaN;
            boolean ackk = spk && sp.ackSeq <= end && !Double.isNaN(rack);

            double age = aAge[i];
            long np = Long.MAX_VALUE;
            double gap = Double.NaN;
            // Finds the first crystal place after the attack, even one past end; npk then drops
            // it.
            for (long k = upperBound(pSeq, pCount, plCap, s); k < pCount; k++) {
                int pi = (int) (k % plCap);
                if (pItem[pi] == 1) {
                    np = pSeq[pi];
                    gap = (pNs[pi] - aNs[i]) / 1e6;
                    break;
                }
            }
            boolean npk = np <= end;

            long ct = aCt[i];
            // cts also holds this attack's own tick, hence the -1. Ticks {5,5,5,7} and an attack
            // at tick 5 give 3 - 0 - 1 = 2 other events.
            int same = upperIndex(cts, ct) - lowerIndex(cts, ct) - 1;
            boolean sm = same > 0;

            if (okb) {
                if (postk) {
                    max(x, base + GridSpec6.EV_POST, Math.min(post, 180) / 30);
                    // Step relative to the window's median step, capped at 20 and scaled to [0,
                    // 4]: post 30 with med 9 gives 3 / 5 = 0.6.
                    max(x, base + GridSpec6.EV_REL, Math.min(post / (med + 1), 20) / 5);
                }
                if (prek) max(x, base + GridSpec6.EV_PRE, Math.min(pre, 180) / 30);
                // Six counters per bin; the final loop maps them to EV_COUNTS in this order.
                int cb = (int) bin * 6;
                if (snapb) cnt[cb]++;
                if (tgt) cnt[cb + 1]++;
                if (leave) cnt[cb + 2]++;
                if (fov) cnt[cb + 3]++;
                // Age 0 gives 1 and age 4 gives 0.2; negative ages count as 0.
                if (spk && !Double.isNaN(age)) max(x, base + GridSpec6.EV_AGE, 1.0 / (1 + Math.max(age, 0)));
                if (ackk) {
                    // A 20 ms delay gives 0.5.
                    max(x, base + GridSpec6.EV_RACK, 1.0 / (1 + Math.max(rack, 0) / 20));
                    if (rack < 0) {
                        max(x, base + GridSpec6.EV_LEAD, 1.0 / (1 + -rack / 10));
                        // Attacks that lead the pong by under 1 ms are also counted.
                        if (-rack < 1) cnt[cb + 4]++;
                    }
                }
                if (npk && !Double.isNaN(gap)) max(x, base + GridSpec6.EV_GAPNP, 1.0 / (1 + Math.max(gap, 0) / 20));
                if (sm) cnt[cb + 5]++;
            }

            if (postk) {
                npost++;
                if (post > 15) nbig++;
            }
            if (snapb) nsnapb++;
            if (tgt) ntgt++;
            if (leave) nleave++;
            if (fov) nfov++;
            if (sm) nsame++;
            // Delays are clamped to [-100, 1000] ms before the percentiles.
            if (ackk) rr[nr++] = Math.min(Math.max(rack, -100), 1000);
            if (spk && !Double.isNaN(rsp)) rs[ns++] = Math.min(Math.max(rsp, 0), 1000);
            if (npk && !Double.isNaN(gap)) gaps[ng++] = gap;
        }

        // Finish the per-bin counters and push the window rollups.
        for (int b = 0; b < T; b++) {
            int base = b * C;
            for (int c = 0; c < 6; c++) {
                // Written for every bin, including those before firstBin, where the count is 0 and
                // log1p gives 0.
                x[base + GridSpec6.EV_COUNTS[c]] = (float) Math.log1p(cnt[b * 6 + c]);
            }
        }
        // A denominator of at least 4 damps small windows: 3 posts, all above 15 degrees, give
        // 0.75 rather than 1.
        int den = Math.max(npost, 4);
        if (npost >= 3) {
            fill(x, firstBin, GridSpec6.WS_BIG, (double) nbig / den);
            fill(x, firstBin, GridSpec6.WS_SNAPB, (double) nsnapb / den);
            fill(x, firstBin, GridSpec6.WS_TGT, (double) ntgt / den);
            fill(x, firstBin, GridSpec6.WS_LEAVE, (double) nleave / den);
            fill(x, firstBin, GridSpec6.WS_FOV, (double) nfov / den);
            // The shared-tick share is taken over all attacks, not only those with a known post
            // step.
            fill(x, firstBin, GridSpec6.WS_SAMECT, (double) nsame / Math.max(na, 4));
            fill(x, firstBin, GridSpec6.WS_N, Math.log1p(na));
            fill(x, firstBin, GridSpec6.WS_VALID, 1.0);
        }
        if (nr >= 4) {
            double[] r = java.util.Arrays.copyOf(rr, nr);
            int neg = 0;
            for (double v : r) if (v < 0) neg++;
            double rmin = min(r);
            java.util.Arrays.sort(r);
            // An interquartile range of 5 ms gives 0.5.
            fill(x, firstBin, GridSpec6.RX_IQR, 1.0 / (1 + (percentile(r, 75) - percentile(r, 25)) / 5));
            fill(x, firstBin, GridSpec6.RX_MIN, 1.0 / (1 + Math.max(rmin, 0) / 10));
            fill(x, firstBin, GridSpec6.RX_MED, 1.0 / (1 + Math.max(percentile(r, 50), 0) / 50));
            fill(x, firstBin, GridSpec6.RX_PRE, (double) neg / nr);
            if (ns >= 4) {
                double[] q = java.util.Arrays.copyOf(rs, ns);
                java.util.Arrays.sort(q);
                fill(x, firstBin, GridSpec6.RX_SPIQR, 1.0 / (1 + (percentile(q, 75) - percentile(q, 25)) / 5));
            }
            fill(x, firstBin, GridSpec6.RX_N, Math.log1p(nr));
            fill(x, firstBin, GridSpec6.RX_VALID, 1.0);
        }
        if (ng >= 3 && plValid) {
            double[] g = java.util.Arrays.copyOf(gaps, ng);
            java.util.Arrays.sort(g);
            fill(x, firstBin, GridSpec6.PL_GAP, 1.0 / (1 + Math.max(percentile(g, 50), 0) / 20));
        }
    }

    /** True when a rotation spike sits right before or right after the action
     *  with seq {@code s}, using only frames up to {@code end}. */
    private boolean actSpike(Rot rot, long s, long end) {
        if (rot.n < 3) return false;
        long j = rot.upper(s);
        // pre tests for a spike at the last frame at or before the action, which needs frame j
        // within end. post tests frame j itself and needs j+1 within end.
        boolean pre = j - 1 >= 1 && j < rot.n && rot.seqOr(j, BIG) <= end && rot.spike(j - 1);
        boolean post = j + 1 < rot.n && rot.seqOr(j + 1, BIG) <= end && rot.spike(j);
        return pre || post;
    }

    private static boolean placeItem(int item) {
        // These items count as places for the spike channel; the interval statistics use item 1
        // alone.
        return item == 1 || item == 2
                || item == 3 || item == 4
                || item == 6;
    }

    private long rSeqAt(long k) {
        return rSeq[(int) (k % rotCap)];
    }

    private long ctOfRot(long k) {
        return rCt[(int) (k % rotCap)];
    }

    private static long bin(long seq, long ct, long ctLast) {
        // The bin comes from the tick alone; seq is not used. ctLast falls in bin 255 and each
        // earlier tick one bin lower, so ctLast 1000 and ct 990 give bin 245. Ticks after ctLast,
        // or more than 255 before it, give -1 and are dropped.
        long b = ct - ctLast + T - 1;
        return b >= 0 && b < T ? b : -1;
    }

    private static boolean finite(double[] v, int i) {
        return Double.isFinite(v[i * 3]) && Double.isFinite(v[i * 3 + 1]) && Double.isFinite(v[i * 3 + 2]);
    }

    private static void max(float[] x, int at, double v) {
        x[at] = Math.max(x[at], (float) v);
    }

    private static void fill(float[] x, int firstBin, int ch, double v) {
        float f = (float) v;
        for (int b = firstBin; b < T; b++) x[b * C + ch] = f;
    }

    private static double clip(double v, double lo, double hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    /** Unit look vector from yaw and pitch in degrees. */
    static double[] look(double yaw, double pitch) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new double[]{-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p)};
    }

    /** Angle in degrees between two 3-vectors. */
    static double angle(double ax, double ay, double az, double bx, double by, double bz) {
        double cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
        double n = Math.sqrt(cx * cx + cy * cy + cz * cz);
        double d = ax * bx + ay * by + az * bz;
        // atan2 of the cross and dot products stays accurate near 0 and 180 degrees and returns a
        // value in [0, 180].
        return Math.toDegrees(Math.atan2(n, d));
    }

    /** Angle in degrees from the look ray to the 2x2x2 box standing on the
     *  entity position: 0 when the ray hits the box or the eye is inside it,
     *  otherwise the angle to the box centre minus the angular radius. NaN
     *  slab bounds are skipped. */
    static double boxAng(double[] l, double[] eye, double[] ent) {
        // Relative to the eye, the box spans ent-1 to ent+1 in x and z, and ent to ent+2 in y.
        double[] lo = {ent[0] - 1 - eye[0], ent[1] - eye[1], ent[2] - 1 - eye[2]};
        double tmin = Double.NaN, tmax = Double.NaN;
        boolean inside = true;
        for (int k = 0; k < 3; k++) {
            double hi = lo[k] + 2;
            // A zero direction component gives infinite bounds, or NaN when the eye lies on that
            // face; NaN bounds are skipped.
            double t1 = lo[k] / l[k], t2 = hi / l[k];
            double mn = !Double.isNaN(t1) && !Double.isNaN(t2) ? Math.min(t1, t2) : Double.NaN;
            double mx = !Double.isNaN(t1) && !Double.isNaN(t2) ? Math.max(t1, t2) : Double.NaN;
            if (!Double.isNaN(mn)) tmin = Double.isNaN(tmin) ? mn : Math.max(tmin, mn);
            if (!Double.isNaN(mx)) tmax = Double.isNaN(tmax) ? mx : Math.min(tmax, mx);
            inside &= lo[k] <= 0 && hi >= 0;
        }
        // tmax >= 0 rejects a box wholly behind the eye. If every slab was skipped, tmin and tmax
        // stay NaN and only inside counts as a hit.
        boolean hit = inside || (tmin <= tmax && tmax >= 0);
        double cx = ent[0] - eye[0], cy = ent[1] + 1 - eye[1], cz = ent[2] - eye[2];
        double dist = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // Angular radius of a unit sphere around the box centre: distance 2 gives 30 degrees, and
        // within distance 1 it is 90.
        double rad = Math.toDegrees(Math.asin(clip(1 / Math.max(dist, 1e-6), 0, 1)));
        if (hit) return 0;
        double a = angle(l[0], l[1], l[2], cx, cy, cz) - rad;
        return Double.isNaN(a) ? Double.NaN : Math.max(a, 0);
    }

    private static double mean(double[] v) {
        double s = 0;
        for (double d : v) s += d;
        return s / v.length;
    }

    private static double std(double[] v, double mu) {
        double s = 0;
        for (double d : v) s += (d - mu) * (d - mu);
        return Math.sqrt(s / v.length);
    }

    private static double min(double[] v) {
        double m = Double.POSITIVE_INFINITY;
        for (double d : v) m = Math.min(m, d);
        return m;
    }

    private static double median(double[] v) {
        double[] s = v.clone();
        java.util.Arrays.sort(s);
        return percentile(s, 50);
    }

    /** Linearly interpolated percentile of a sorted array: h = (n-1) q/100,
     *  interpolated from whichever neighbour is nearer. */
    static double percentile(double[] sorted, double q) {
        int n = sorted.length;
        double h = (n - 1) * q / 100;
        int f = (int) Math.floor(h);
        double t = h - f;
        if (f + 1 >= n) return sorted[n - 1];
        double a = sorted[f], b = sorted[f + 1], d = b - a;
        // n 4 and q 75 give h 2.25, a quarter of the way from sorted[2] to sorted[3]. Callers pass
        // at least one element.
        if (t >= 0.5) return b - d * (1 - t);
        return a + d * t;
    }

    private static int lowerIndex(long[] v, long key) {
        int lo = 0, hi = v.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (v[mid] < key) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    private static int upperIndex(long[] v, long key) {
        int lo = 0, hi = v.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (v[mid] <= key) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    private static long oldest(long count, int cap) {
        return Math.max(0, count - cap);
    }

    /**
     * Returns the running index, or -1 when the seq was never recorded or has been overwritten.
     */
    private static long find(long[] seq, long count, int cap, long target) {
        long lo = oldest(count, cap), hi = count - 1;
        while (lo <= hi) {
            long mid = (lo + hi) >>> 1;
            long v = seq[(int) (mid % cap)];
            if (v < target) lo = mid + 1;
            else if (v > target) hi = mid - 1;
            else return mid;
        }
        return -1;
    }

    /** First retained index with seq >= target. */
    private static long lowerBound(long[] seq, long count, int cap, long target) {
        long lo = oldest(count, cap), hi = count;
        while (lo < hi) {
            long mid = (lo + hi) >>> 1;
            if (seq[(int) (mid % cap)] < target) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    /** First retained index with seq > target. */
    private static long upperBound(long[] seq, long count, int cap, long target) {
        long lo = oldest(count, cap), hi = count;
        while (lo < hi) {
            long mid = (lo + hi) >>> 1;
            if (seq[(int) (mid % cap)] <= target) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    /** Look vectors for rotation ring indices [lo, hi), plus seq lookups into
     *  the whole retained ring. */
    private final class Rot {
        final long lo, hi;
        final double[] x, y, z;
        final long n;

        Rot(long lo, long hi, double[] x, double[] y, double[] z, long n) {
            this.lo = lo;
            this.hi = hi;
            this.x = x;
            this.y = y;
            this.z = z;
            this.n = n;
        }

        long upper(long s) {
            return upperBound(rSeq, rCount, rotCap, s);
        }

        long seqOr(long k, long miss) {
            // Indices that are overwritten or not yet recorded give miss.
            return k >= oldest(rCount, rotCap) && k < rCount ? rSeq[(int) (k % rotCap)] : miss;
        }

        boolean has(long k) {
            return k >= lo && k < hi;
        }

        double[] look(long k) {
            if (!has(k)) return new double[]{Double.NaN, Double.NaN, Double.NaN};
            int q = (int) (k - lo);
            return new double[]{x[q], y[q], z[q]};
        }

        /** Angle between two retained rows; NaN when either is out of span. */
        double angleBetween(long a, long b) {
            if (!has(a) || !has(b)) return Double.NaN;
            int qa = (int) (a - lo), qb = (int) (b - lo);
            return angle(x[qa], y[qa], z[qa], x[qb], y[qb], z[qb]);
        }

        double step(long k) {
            if (k < 1) return 0;
            return angleBetween(k - 1, k);
        }

        boolean spike(long k) {
            // n counts all recorded frames, so k + 1 may lie outside the look-vector span. The
            // angles then come back NaN and no spike is reported.
            if (k < 1 || k + 1 >= n) return false;
            double st = step(k), ret = angleBetween(k - 1, k + 1);
            return st > SPIKE_DEG && ret < RET_FRAC * st;
        }
    }
}
