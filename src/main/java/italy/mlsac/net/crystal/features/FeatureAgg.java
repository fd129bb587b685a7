/*
 * Reduces one sequence range [from, to] of a FeatureTape into fixed-order arrays of doubles, one
 * method per action family plus a general one. Each method clears the shared bags and then walks
 * action entries from tape.firstAct(from), stopping at the first entry past to. Along the way it
 * fills bags, counters and running extremes. It then writes medians, shares, maxima and minima
 * into out at positions fixed by write order, with NaN where a value had no samples. The bags and
 * the dm holder are instance state reused by every call, so calls on one instance must not
 * overlap, and a result from ctGroup must be read before the next call.
 */
package italy.mlsac.net.crystal.features;

import italy.mlsac.net.crystal.windows.Signal;

/**
 * Aggregates per-family feature vectors (crystal, anchor, totem, surround, web, general) from the feature tape
 * over one sequence range, reducing values to medians, maxima, minima and shares.
 */
final class FeatureAgg {
    /**
     * Number of reusable bags; anchor uses all ten (indices 0 to 9), so lowering this breaks that
     * method.
     */
    static final int BAGS = 10;
    /**
     * Threshold in degrees on the drop aAngPre minus aAngPost; for example, pre 12 and post 4
     * gives a drop of 8, which counts as a snap.
     */
    static final double SNAP_DEG = 5.0;
    /**
     * Minimum number of cycleCt samples before anchor reports a mode share; with fewer it writes
     * NaN.
     */
    static final int MODE_MIN = 3;
    /**
     * Role mask: an action belongs to the anchor family when any of these bits is set in aRole,
     * and obsidianPlace rejects actions carrying any of them.
     */
    static final int ANCHOR_ROLES = 28;
    /**
     * Shared across calls; each aggregation method clears every bag first, so values never leak
     * from one call into the next.
     */
    private final Bag[] bags = new Bag[BAGS];

    /**
     * Fills all BAGS slots so that later bags[i] lookups never see null.
     */
    FeatureAgg() {
        for (int i = 0; i < BAGS; i++) bags[i] = new Bag(4096);
    }

    private void clear() {
        for (Bag b : bags) b.clear();
    }

    /**
     * Returns NaN rather than 0 when the denominator is zero, so "no samples" stays distinct from
     * "none matched"; for example, share(3, 4) = 0.75 and share(0, 0) = NaN.
     */
    private static double share(long num, long den) {
        return den > 0 ? (double) num / den : Double.NaN;
    }

    /**
     * Treats NaN as "no value yet": maxOf(NaN, 2) = 2, and the result is NaN only when both inputs
     * are NaN. This lets running maxima start at NaN.
     */
    private static double maxOf(double a, double b) {
        if (Double.isNaN(a)) return b;
        if (Double.isNaN(b)) return a;
        return Math.max(a, b);
    }

    /**
     * An action counts as final once tape.ctChangeSeq has moved past its sequence. Swing and
     * swap-back counts are read only from final actions.
     */
    private static boolean isFinal(FeatureTape tape, int slot) {
        return tape.ctChangeSeq > tape.aSeq[slot];
    }

    /**
     * Requires kind 2 plus the crystal-attack role bit; kind-2 actions without that bit can still
     * be counted as unknown in crystal.
     */
    private static boolean crystalAttack(FeatureTape tape, int slot) {
        return tape.aKind[slot] == 2 && (tape.aRole[slot] & Signal.ROLE_CRYSTAL_ATTACK) != 0;
    }

    /**
     * Checks only the role bit and not aKind, so any kind carrying the bit counts as a crystal
     * place.
     */
    private static boolean crystalPlace(FeatureTape tape, int slot) {
        return (tape.aRole[slot] & Signal.ROLE_CRYSTAL_PLACE) != 0;
    }

    private static boolean obsidianPlace(FeatureTape tape, int slot) {
        return tape.aKind[slot] == 1
            && tape.aItem[slot] == 2 && (tape.aRole[slot] & ANCHOR_ROLES) == 0;
    }

    /** Pack a placement cell (face-offset block coordinates) into a stable long for distinct counting. */
    private static long cellOf(FeatureTape tape, int slot) {
        // The offsets stay zero for face values outside 0 to 5, so the cell is the clicked block
        // itself.
        int dx = 0;
        int dy = 0;
        int dz = 0;
        switch (tape.aFace[slot]) {
            case 0 -> dy = -1;
            case 1 -> dy = 1;
            case 2 -> dz = -1;
            case 3 -> dz = 1;
            case 4 -> dx = -1;
            case 5 -> dx = 1;
            default -> { }
        }
        int x = tape.aBx[slot] + dx;
        int y = tape.aBy[slot] + dy;
        int z = tape.aBz[slot] + dz;
        // Packs the low 26 bits of x at bit 38, the low 26 bits of z at bit 12 and the low 12 bits
        // of y at bit 0; for example, x=1, y=64, z=2 gives (1<<38) | (2<<12) | 64. Negative
        // coordinates keep their two's-complement low bits.
        return ((long) (x & 0x03FFFFFF) << 38) | ((long) (z & 0x03FFFFFF) << 12) | (y & 0xFFFL);
    }

    /**
     * Writes 32 values whose positions are fixed by the write order below; inserting one shifts
     * every later index.
     */
    void crystal(FeatureTape tape, long from, long to, double[] out) {
        // Bags 0 to 7 are used here; clearing resets all ten.
        clear();
        Bag react = bags[0];
        Bag reactCt = bags[1];
        Bag angPost = bags[2];
        Bag cursorAng = bags[3];
        Bag obsMs = bags[4];
        Bag obsCycle = bags[5];
        Bag intervals = bags[6];
        Bag ret = bags[7];
        long attacks = 0;
        long before = 0;
        long beforeN = 0;
        long former = 0;
        long dead = 0;
        long unknown = 0;
        long swings = 0;
        long swingsN = 0;
        long noSwing = 0;
        long attackSnap = 0;
        long attackSnapN = 0;
        long placeSwing = 0;
        long placeSwingN = 0;
        long inside = 0;
        long insideN = 0;
        double snap = Double.NaN;
        double attackDist = Double.NaN;
        long attackWall = 0;
        long attackWallN = 0;
        long center = 0;
        long centerN = 0;
        long offplane = 0;
        long offplaneN = 0;
        long mismatch = 0;
        long mismatchN = 0;
        long hidden = 0;
        long hiddenN = 0;
        long placeWall = 0;
        long placeWallN = 0;
        double placeDist = Double.NaN;
        double obsCt = Double.NaN;
        long postMove = 0;
        long postMoveN = 0;
        long places = 0;
        long run = 0;
        long bestRun = 0;
        long prevCt = Long.MIN_VALUE;
        long prevNs = Long.MIN_VALUE;
        double dup = Double.NaN;
        double multi = Double.NaN;
        long groupStart = -1;
        long groupCt = Long.MIN_VALUE;
        long end = tape.actCount;
        // Runs one step past the last action (i == end) as a sentinel with slot -1 and in false.
        // That extra step lets the final tick group be flushed before the loop exits.
        for (long i = tape.firstAct(from); i <= end; i++) {
            int slot = i < end ? FeatureTape.actSlot(i) : -1;
            boolean in = i < end && tape.aSeq[slot] <= to;
            // Closes a tick group when the range ends or aCt changes, so actions of one tick are
            // expected to sit next to each other on the tape. The returned dm is the shared
            // holder, so it is read right away.
            if (groupStart >= 0 && (!in || tape.aCt[slot] != groupCt)) {
                double[] dm = ctGroup(tape, groupStart, i);
                // dm[0] stays NaN when the group held no crystal attack; such groups leave dup and
                // multi untouched.
                if (!Double.isNaN(dm[0])) {
                    dup = maxOf(dup, dm[0]);
                    multi = maxOf(multi, dm[1]);
                }
                groupStart = -1;
            }
            if (!in) break;
            // Opens a new group at the first in-range action after a flush, keyed by that action's
            // tick.
            if (groupStart < 0) {
                groupStart = i;
                groupCt = tape.aCt[slot];
            }
            boolean fin = isFinal(tape, slot);
            if (crystalAttack(tape, slot)) {
                attacks++;
                // Reaction times and the before flag are taken only from actions marked aFirst ==
                // 1. A negative aBefore means unknown and is left out of both the sum and the
                // count.
                if (tape.aFirst[slot] == 1) {
                    react.add(tape.aReactMs[slot]);
                    reactCt.add(tape.aReactCt[slot]);
                    if (tape.aBefore[slot] >= 0) {
                        beforeN++;
                        before += tape.aBefore[slot];
                    }
                }
                // States 4 and 3 feed the former and dead shares, both over all crystal attacks in
                // the range.
                if (tape.aState[slot] == 4) former++;
                if (tape.aState[slot] == 3) dead++;
                if (fin) {
                    swings += tape.aSwings[slot];
                    swingsN++;
                    if (tape.aSwings[slot] == 0) noSwing++;
                }
                angPost.add(tape.aAngPost[slot]);
                // Both angles must be finite before the drop is used. snap keeps the largest drop
                // seen, while attackSnap and attackSnapN give the share of drops of at least
                // SNAP_DEG.
                if (Double.isFinite(tape.aAngPre[slot]) && Double.isFinite(tape.aAngPost[slot])) {
                    snap = maxOf(snap, tape.aAngPre[slot] - tape.aAngPost[slot]);
                    attackSnapN++;
                    if (tape.aAngPre[slot] - tape.aAngPost[slot] >= SNAP_DEG) attackSnap++;
                }
                if (Double.isFinite(tape.aDistRel[slot])) attackDist = maxOf(attackDist, tape.aDistRel[slot]);
                if (tape.aWall[slot] >= 0) {
                    attackWallN++;
                    attackWall += tape.aWall[slot];
                }
                // postMove pools attacks and places into one share, since the place branch below
                // adds to the same counters.
                if (tape.aPostMove[slot] >= 0) {
                    postMoveN++;
                    postMove += tape.aPostMove[slot];
                }
                ret.add(tape.aRet[slot]);
            } else if (tape.aKind[slot] == 2
                    && tape.aState[slot] == 0) unknown++;
            boolean cp = crystalPlace(tape, slot);
            if (cp) {
                places++;
                if (fin) {
                    placeSwingN++;
                    if (tape.aSwings[slot] > 0) placeSwing++;
                }
                // Inside counts only when the value is known (non-negative) and aWebStand is 0.
                if (tape.aInside[slot] >= 0 && tape.aWebStand[slot] == 0) {
                    insideN++;
                    inside += tape.aInside[slot];
                }
                if (Double.isFinite(tape.aObsCt[slot])) {
                    // Keeps the smallest finite aObsCt, starting from the first one seen.
                    obsCt = Double.isNaN(obsCt) ? tape.aObsCt[slot] : Math.min(obsCt, tape.aObsCt[slot]);
                }
                obsMs.add(tape.aObsMs[slot]);
                obsCycle.add(tape.aObsCycle[slot]);
                if (tape.aPostMove[slot] >= 0) {
                    postMoveN++;
                    postMove += tape.aPostMove[slot];
                }
                // Longest run of crystal places in strictly consecutive ticks, counted in steps.
                // Ticks 10, 11, 12 give run 1 and then 2, so bestRun is 2, while two places in one
                // tick reset run to 0. Places without a valid tick are skipped and neither reset
                // run nor move prevCt.
                if (tape.aTickValid[slot]) {
                    if (prevCt != Long.MIN_VALUE) {
                        if (tape.aCt[slot] - prevCt == 1L) {
                            run++;
                            if (run > bestRun) bestRun = run;
                        } else run = 0;
                    }
                    prevCt = tape.aCt[slot];
                }
                // Gaps between successive places are in milliseconds from aNs. Gaps of 1000 ms or
                // more are dropped, but prevNs still moves, so the next gap is measured from the
                // dropped place.
                if (prevNs != Long.MIN_VALUE) {
                    double gap = (tape.aNs[slot] - prevNs) / 1.0e6;
                    if (gap < 1000.0) intervals.add(gap);
                }
                prevNs = tape.aNs[slot];
            }
            // Placement geometry pools crystal places with obsidian places, so these shares cover
            // both.
            if (cp || obsidianPlace(tape, slot)) {
                if (tape.aCenter[slot] >= 0) {
                    centerN++;
                    center += tape.aCenter[slot];
                }
                if (tape.aOffplane[slot] >= 0 && tape.aWebStand[slot] == 0) {
                    offplaneN++;
                    offplane += tape.aOffplane[slot];
                }
                if (tape.aMismatch[slot] >= 0) {
                    mismatchN++;
                    mismatch += tape.aMismatch[slot];
                }
                cursorAng.add(tape.aAngPost[slot]);
                if (tape.aHidden[slot] >= 0) {
                    hiddenN++;
                    hidden += tape.aHidden[slot];
                }
                if (tape.aWall[slot] >= 0) {
                    placeWallN++;
                    placeWall += tape.aWall[slot];
                }
                if (Double.isFinite(tape.aDistRel[slot])) placeDist = maxOf(placeDist, tape.aDistRel[slot]);
            }
        }
        // Output positions 0 to 31 follow this order exactly.
        int k = 0;
        out[k++] = react.median();
        // Spread of reaction time is reported only with at least four samples.
        out[k++] = react.size() >= 4 ? react.sd() : Double.NaN;
        out[k++] = reactCt.median();
        out[k++] = share(before, beforeN);
        out[k++] = dup;
        out[k++] = multi;
        out[k++] = share(former, attacks);
        out[k++] = share(dead, attacks);
        out[k++] = share(unknown, attacks + unknown);
        // Mean swing count per final attack, or NaN when no attack was final.
        out[k++] = swingsN > 0 ? (double) swings / swingsN : Double.NaN;
        out[k++] = share(placeSwing, placeSwingN);
        out[k++] = share(inside, insideN);
        out[k++] = angPost.median();
        out[k++] = snap;
        out[k++] = attackDist;
        out[k++] = share(attackWall, attackWallN);
        out[k++] = share(center, centerN);
        out[k++] = share(offplane, offplaneN);
        out[k++] = share(mismatch, mismatchN);
        out[k++] = cursorAng.median();
        out[k++] = share(hidden, hiddenN);
        out[k++] = share(placeWall, placeWallN);
        out[k++] = placeDist;
        out[k++] = obsCt;
        out[k++] = obsMs.median();
        out[k++] = obsCycle.median();
        // Requires at least one tick-valid place and at least two places. Otherwise bestRun 0
        // would read as a real run length.
        out[k++] = prevCt != Long.MIN_VALUE && places >= 2 ? bestRun : Double.NaN;
        double mean = intervals.mean();
        // Coefficient of variation of the place intervals, needing five gaps and a positive mean;
        // a mean of 50 ms with sd 10 gives 0.2.
        out[k++] = intervals.size() >= 5 && mean > 0 ? intervals.sd() / mean : Double.NaN;
        out[k++] = share(postMove, postMoveN);
        out[k++] = ret.median();
        // Shares swingsN as the denominator with the mean at index 9, so both cover the same final
        // attacks.
        out[k++] = share(noSwing, swingsN);
        out[k++] = share(attackSnap, attackSnapN);
    }

    // reusable result holder for one tick's crystal bucket: [0] max (same-entity attacks - 1) divided by the
    // nearby count, [1] number of distinct attacked entities in the tick
    private final double[] dm = new double[2];

    /** Repeated-attack excess and distinct attacked entity count for one tick's crystal bucket. */
    private double[] ctGroup(FeatureTape tape, long from, long to) {
        // Both slots start as NaN, so a group with no crystal attacks returns NaN, NaN.
        dm[0] = Double.NaN;
        dm[1] = Double.NaN;
        // Scans tick-group indices [from, to). Each entity is handled once, at its first attack in
        // the group, which the backward scan checks; the work grows with the square of group size.
        for (long i = from; i < to; i++) {
            int slot = FeatureTape.actSlot(i);
            if (!crystalAttack(tape, slot)) continue;
            boolean seen = false;
            for (long j = from; j < i; j++) {
                int other = FeatureTape.actSlot(j);
                if (crystalAttack(tape, other) && tape.aEntity[other] == tape.aEntity[slot]) {
                    seen = true;
                    break;
                }
            }
            if (seen) continue;
            long same = 0;
            // Counts attacks on the same entity from its first occurrence to the group end.
            for (long j = i; j < to; j++) {
                int other = FeatureTape.actSlot(j);
                if (crystalAttack(tape, other) && tape.aEntity[other] == tape.aEntity[slot]) same++;
            }
            // Repeats beyond the first, divided by aNear of the first attack with a floor of 1.
            // Three attacks on one entity with aNear 2 give (3 - 1) / 2 = 1.0; a single attack
            // gives 0.
            double v = (same - 1.0) / Math.max(1, tape.aNear[slot]);
            dm[0] = maxOf(dm[0], v);
            // Counts distinct attacked entities, going from NaN to 1 on the first one.
            dm[1] = Double.isNaN(dm[1]) ? 1.0 : dm[1] + 1.0;
        }
        return dm;
    }

    void anchor(FeatureTape tape, long from, long to, double[] out) {
        clear();
        Bag p2c = bags[0];
        Bag c2d = bags[1];
        Bag c2dMs = bags[2];
        Bag cycle = bags[3];
        Bag swapDet = bags[4];
        Bag ang = bags[5];
        Bag ret = bags[6];
        Bag turn = bags[7];
        Bag snap = bags[8];
        Bag cycleCt = bags[9];
        double turnRate = Double.NaN;
        double prevYaw = Double.NaN;
        double prevPitch = Double.NaN;
        long prevCt = 0;
        long one = 0;
        long oneN = 0;
        double multi = Double.NaN;
        long glowBack = 0;
        long glowBackN = 0;
        long center = 0;
        long centerN = 0;
        long hidden = 0;
        long hiddenN = 0;
        long wall = 0;
        long wallN = 0;
        double dist = Double.NaN;
        // Stops at the first action past to and skips any action without an anchor role bit.
        for (long i = tape.firstAct(from); i < tape.actCount; i++) {
            int slot = FeatureTape.actSlot(i);
            if (tape.aSeq[slot] > to) break;
            int role = tape.aRole[slot];
            if ((role & ANCHOR_ROLES) == 0) continue;
            // multi is the largest aMulti seen across anchor actions, with NaN entries ignored by
            // maxOf.
            multi = maxOf(multi, tape.aMulti[slot]);
            if (tape.aCenter[slot] >= 0) {
                centerN++;
                center += tape.aCenter[slot];
            }
            if (tape.aHidden[slot] >= 0) {
                hiddenN++;
                hidden += tape.aHidden[slot];
            }
            if (tape.aWall[slot] >= 0) {
                wallN++;
                wall += tape.aWall[slot];
            }
            if (Double.isFinite(tape.aDistRel[slot])) dist = maxOf(dist, tape.aDistRel[slot]);
            double yaw = tape.aPostYaw[slot];
            double pitch = tape.aPostPitch[slot];
            // Turn is the angle between successive finite post-action look directions. turnRate
            // divides it by the tick gap with a floor of 1, so 30 degrees over 3 ticks gives 10,
            // and two actions in one tick use the full angle.
            if (Double.isFinite(yaw) && Double.isFinite(pitch)) {
                if (Double.isFinite(prevYaw)) {
                    double deg = Geo.angle(Geo.lookX(prevYaw, prevPitch), Geo.lookY(prevYaw, prevPitch),
                        Geo.lookZ(prevYaw, prevPitch), Geo.lookX(yaw, pitch), Geo.lookY(yaw, pitch),
                        Geo.lookZ(yaw, pitch));
                    turn.add(deg);
                    turnRate = maxOf(turnRate, deg / Math.max(1L, tape.aCt[slot] - prevCt));
                }
                // prevCt is only read after a finite yaw has been stored, so its initial 0 is
                // never used in the rate.
                prevYaw = yaw;
                prevPitch = pitch;
                prevCt = tape.aCt[slot];
            }
            if (Double.isFinite(tape.aAngPre[slot]) && Double.isFinite(tape.aAngPost[slot]))
                snap.add(tape.aAngPre[slot] - tape.aAngPost[slot]);
            // Charge and detonate are tested separately, so an action carrying both bits feeds
            // both sets of bags.
            if ((role & Signal.ROLE_ANCHOR_CHARGE) != 0) {
                p2c.add(tape.aP2C[slot]);
                // Swap-back is counted only for final charge actions.
                if (isFinal(tape, slot)) {
                    glowBackN++;
                    glowBack += tape.aSwapBack[slot];
                }
            }
            if ((role & Signal.ROLE_ANCHOR_DETONATE) != 0) {
                c2d.add(tape.aC2D[slot]);
                c2dMs.add(tape.aC2DMs[slot]);
                cycle.add(tape.aCycleMs[slot]);
                cycleCt.add(tape.aCycleCt[slot]);
                swapDet.add(tape.aSwapDet[slot]);
                ang.add(tape.aAngPost[slot]);
                ret.add(tape.aRet[slot]);
                // Negative aCharges means unknown; the share counts detonations with exactly one
                // charge among the known ones.
                if (tape.aCharges[slot] >= 0) {
                    oneN++;
                    if (tape.aCharges[slot] == 1) one++;
                }
            }
        }
        int k = 0;
        out[k++] = p2c.median();
        out[k++] = c2d.median();
        out[k++] = c2dMs.median();
        out[k++] = cycle.median();
        out[k++] = share(one, oneN);
        out[k++] = multi;
        out[k++] = share(glowBack, glowBackN);
        out[k++] = swapDet.median();
        out[k++] = ang.median();
        out[k++] = share(center, centerN);
        out[k++] = share(hidden, hiddenN);
        out[k++] = share(wall, wallN);
        out[k++] = dist;
        out[k++] = ret.median();
        out[k++] = turn.median();
        out[k++] = turnRate;
        out[k++] = snap.median();
        // Mode share of cycle ticks, reported only once MODE_MIN samples exist.
        out[k++] = cycleCt.size() >= MODE_MIN ? cycleCt.modeShare() : Double.NaN;
    }

    /** Totem pop reactions and inventory sessions opened within the slice. */
    void totem(FeatureTape tape, long from, long to, double[] out) {
        clear();
        Bag react = bags[0];
        Bag reactCt = bags[1];
        long before = 0;
        long beforeN = 0;
        // The pop ring keeps only the last POP_CAP entries, so the scan starts there and maps each
        // j to slot j % POP_CAP. With a cap of 64 and popCount 70, j runs 6 to 69, covering slots
        // 6 to 63 and then 0 to 5.
        long lo = Math.max(0, tape.popCount - FeatureTape.POP_CAP);
        for (long j = lo; j < tape.popCount; j++) {
            int p = (int) (j % FeatureTape.POP_CAP);
            // Entries are filtered on both ends with continue rather than break, so the whole ring
            // is checked.
            if (tape.pSeq[p] < from || tape.pSeq[p] > to) continue;
            react.add(tape.pReactMs[p]);
            reactCt.add(tape.pReactCt[p]);
            if (tape.pBefore[p] >= 0) {
                beforeN++;
                before += tape.pBefore[p];
            }
        }
        // inventory sessions whose open falls in the slice; NaN when no such session was observed
        double rot = Double.NaN;
        long inputs = 0;
        long moving = 0;
        long actions = 0;
        long sessions = 0;
        double sessionMs = Double.NaN;
        double clickMin = Double.NaN;
        long finished = 0;
        long expired = 0;
        // Same ring scheme as the pops. A session is picked by its start sequence alone, whatever
        // happened after.
        long ilo = Math.max(0, tape.invCount - FeatureTape.INV_CAP);
        for (long j = ilo; j < tape.invCount; j++) {
            int i = (int) (j % FeatureTape.INV_CAP);
            if (tape.iStartSeq[i] < from || tape.iStartSeq[i] > to) continue;
            sessions++;
            rot = maxOf(rot, tape.iRotMax[i]);
            inputs += tape.iInputs[i];
            moving += tape.iMoving[i];
            actions += tape.iActions[i];
            // Only closed sessions have a duration; the shortest in milliseconds is kept.
            if (tape.iClosed[i]) {
                double ms = (tape.iEndNs[i] - tape.iStartNs[i]) / 1.0e6;
                sessionMs = Double.isNaN(sessionMs) ? ms : Math.min(sessionMs, ms);
            }
            if (Double.isFinite(tape.iClickMin[i])) {
                clickMin = Double.isNaN(clickMin) ? tape.iClickMin[i] : Math.min(clickMin, tape.iClickMin[i]);
            }
            // Expired share is taken over sessions that either closed or expired; sessions still
            // open are left out.
            if (tape.iClosed[i] || tape.iExpired[i]) {
                finished++;
                if (tape.iExpired[i]) expired++;
            }
        }
        int k = 0;
        out[k++] = react.median();
        out[k++] = reactCt.median();
        out[k++] = share(before, beforeN);
        out[k++] = rot;
        out[k++] = share(moving, inputs);
        // Total actions across the picked sessions, or NaN when none started in the range.
        out[k++] = sessions > 0 ? actions : Double.NaN;
        out[k++] = sessionMs;
        out[k++] = clickMin;
        out[k++] = share(expired, finished);
    }

    /** Max per-tick count of distinct placement cells for one role mask in one slice. */
    private double perCtDistinctCells(FeatureTape tape, long from, long to, int role) {
        double best = Double.NaN;
        long groupStart = -1;
        long groupCt = Long.MIN_VALUE;
        long end = tape.actCount;
        // Same sentinel pass as crystal. In-range actions without the role bit are skipped before
        // the group test, so they never open or close a group.
        for (long i = tape.firstAct(from); i <= end; i++) {
            int slot = i < end ? FeatureTape.actSlot(i) : -1;
            boolean in = i < end && tape.aSeq[slot] <= to;
            if (in && (tape.aRole[slot] & role) == 0) continue;
            if (groupStart >= 0 && (!in || tape.aCt[slot] != groupCt)) {
                long distinct = 0;
                // The group span can still contain skipped actions, so the role is checked again.
                // A cell counts once per tick, judged by comparing packed cells with earlier
                // matching actions.
                for (long xi = groupStart; xi < i; xi++) {
                    int slotX = FeatureTape.actSlot(xi);
                    if ((tape.aRole[slotX] & role) == 0) continue;
                    boolean dupCell = false;
                    for (long yi = groupStart; yi < xi; yi++) {
                        int slotY = FeatureTape.actSlot(yi);
                        if ((tape.aRole[slotY] & role) != 0 && cellOf(tape, slotY) == cellOf(tape, slotX)) {
                            dupCell = true;
                            break;
                        }
                    }
                    if (!dupCell) distinct++;
                }
                // Three role actions in one tick, two of them in the same cell, give 2. best stays
                // NaN when no role action is in range.
                best = maxOf(best, distinct);
                groupStart = -1;
            }
            if (!in) return best;
            if (groupStart < 0) {
                groupStart = i;
                groupCt = tape.aCt[slot];
            }
        }
        return best;
    }

    void surround(FeatureTape tape, long from, long to, double[] out) {
        clear();
        Bag ang = bags[0];
        long hidden = 0;
        long hiddenN = 0;
        long center = 0;
        long centerN = 0;
        long back = 0;
        long backN = 0;
        long noSwing = 0;
        long noSwingN = 0;
        long wall = 0;
        long wallN = 0;
        long firstCt = Long.MIN_VALUE;
        long lastCt = Long.MIN_VALUE;
        long rings = 0;
        boolean tickValid = true;
        boolean turnValid = true;
        double need = 0;
        double actual = 0;
        int prev = -1;
        for (long i = tape.firstAct(from); i < tape.actCount; i++) {
            int slot = FeatureTape.actSlot(i);
            if (tape.aSeq[slot] > to) break;
            // Only actions with role bit 0x20 count here. rings, the tick span and the turn sums
            // use these actions alone.
            if ((tape.aRole[slot] & 0x20) == 0) continue;
            rings++;
            // One invalid tick anywhere makes the tick span NaN for the whole range.
            if (!tape.aTickValid[slot]) tickValid = false;
            if (firstCt == Long.MIN_VALUE) firstCt = tape.aCt[slot];
            lastCt = tape.aCt[slot];
            ang.add(tape.aAngPost[slot]);
            if (tape.aHidden[slot] >= 0) {
                hiddenN++;
                hidden += tape.aHidden[slot];
            }
            if (tape.aCenter[slot] >= 0) {
                centerN++;
                center += tape.aCenter[slot];
            }
            if (tape.aWall[slot] >= 0) {
                wallN++;
                wall += tape.aWall[slot];
            }
            // Swap-back and no-swing shares come only from final actions.
            if (isFinal(tape, slot)) {
                backN++;
                back += tape.aSwapBack[slot];
                noSwingN++;
                if (tape.aSwings[slot] == 0) noSwing++;
            }
            // turnValid, once false, stays false for the rest of the range. A missing need vector
            // or post yaw, or a change in aGen between neighbours, disables the turn ratio.
            boolean ok = Double.isFinite(tape.aNeedX[slot]) && Double.isFinite(tape.aPostYaw[slot]);
            if (!ok) turnValid = false;
            if (prev >= 0 && turnValid) {
                if (tape.aGen[prev] != tape.aGen[slot]) {
                    turnValid = false;
                } else {
                    // need sums the angles between successive aNeed vectors, while actual sums the
                    // look path actually turned between the same two actions.
                    need += Geo.angle(tape.aNeedX[prev], tape.aNeedY[prev], tape.aNeedZ[prev],
                        tape.aNeedX[slot], tape.aNeedY[slot], tape.aNeedZ[slot]);
                    actual += path(tape, prev, slot);
                }
            }
            prev = slot;
        }
        int k = 0;
        out[k++] = perCtDistinctCells(tape, from, to, Signal.ROLE_RING);
        // Tick span from the first to the last ring action, needing at least two of them.
        out[k++] = rings >= 2 && tickValid ? lastCt - firstCt : Double.NaN;
        // The +1 keeps the ratio finite when no turn happened; need 90 against actual 89 gives
        // 1.0.
        out[k++] = rings >= 2 && turnValid ? need / (actual + 1.0) : Double.NaN;
        out[k++] = ang.median();
        out[k++] = share(hidden, hiddenN);
        out[k++] = share(center, centerN);
        out[k++] = share(back, backN);
        out[k++] = share(noSwing, noSwingN);
        out[k++] = share(wall, wallN);
    }

    /** Summed look-direction turn between two actions, through the rotations recorded in between. */
    private static double path(FeatureTape tape, int from, int to) {
        // Starts from the post-action look of from and walks the rotations that begin at
        // tape.firstRot(fromSeq + 1) and stop before toSeq. It adds the angle of each step, then
        // closes with the step to the post-action look of to.
        double py = tape.aPostYaw[from];
        double pp = tape.aPostPitch[from];
        double total = 0;
        long fromSeq = tape.aSeq[from];
        long toSeq = tape.aSeq[to];
        for (long j = tape.firstRot(fromSeq + 1); j < tape.rotCount; j++) {
            int rSlot = FeatureTape.rotSlot(j);
            if (tape.rSeq[rSlot] >= toSeq) break;
            total += Geo.angle(Geo.lookX(py, pp), Geo.lookY(py, pp), Geo.lookZ(py, pp),
                Geo.lookX(tape.rYaw[rSlot], tape.rPitch[rSlot]),
                Geo.lookY(tape.rYaw[rSlot], tape.rPitch[rSlot]),
                Geo.lookZ(tape.rYaw[rSlot], tape.rPitch[rSlot]));
            py = tape.rYaw[rSlot];
            pp = tape.rPitch[rSlot];
        }
        double ty = tape.aPostYaw[to];
        double tp = tape.aPostPitch[to];
        total += Geo.angle(Geo.lookX(py, pp), Geo.lookY(py, pp), Geo.lookZ(py, pp),
            Geo.lookX(ty, tp), Geo.lookY(ty, tp), Geo.lookZ(ty, tp));
        return total;
    }

    void web(FeatureTape tape, long from, long to, double[] out) {
        clear();
        Bag ang = bags[0];
        long hidden = 0;
        long hiddenN = 0;
        long wall = 0;
        long wallN = 0;
        long back = 0;
        long backN = 0;
        long center = 0;
        long centerN = 0;
        long mismatch = 0;
        long mismatchN = 0;
        double dist = Double.NaN;
        for (long i = tape.firstAct(from); i < tape.actCount; i++) {
            int slot = FeatureTape.actSlot(i);
            if (tape.aSeq[slot] > to) break;
            // Only actions with role bit 0x40 count here. Angle and distance use all of them; the
            // shares below skip actions with aWebStand == 1.
            if ((tape.aRole[slot] & 0x40) == 0) continue;
            ang.add(tape.aAngPost[slot]);
            if (Double.isFinite(tape.aDistRel[slot])) dist = maxOf(dist, tape.aDistRel[slot]);
            if (tape.aWebStand[slot] == 1) continue;
            if (tape.aHidden[slot] >= 0) {
                hiddenN++;
                hidden += tape.aHidden[slot];
            }
            if (tape.aWall[slot] >= 0) {
                wallN++;
                wall += tape.aWall[slot];
            }
            if (isFinal(tape, slot)) {
                backN++;
                back += tape.aSwapBack[slot];
            }
            if (tape.aCenter[slot] >= 0) {
                centerN++;
                center += tape.aCenter[slot];
            }
            if (tape.aMismatch[slot] >= 0) {
                mismatchN++;
                mismatch += tape.aMismatch[slot];
            }
        }
        int k = 0;
        out[k++] = ang.median();
        out[k++] = share(hidden, hiddenN);
        out[k++] = share(wall, wallN);
        out[k++] = share(back, backN);
        out[k++] = perCtDistinctCells(tape, from, to, Signal.ROLE_WEB);
        out[k++] = share(center, centerN);
        out[k++] = dist;
        out[k++] = share(mismatch, mismatchN);
    }

    /** One bit per action category, for counting distinct categories within one tick. */
    private static int kindBit(FeatureTape tape, int slot) {
        // Seven bits, one per category, so Integer.bitCount of the OR over a tick gives the number
        // of distinct categories. One action can set more than one bit, since crystalPlace ignores
        // aKind.
        byte kind = tape.aKind[slot];
        int bits = 0;
        if (kind == 4) bits |= 1;
        if (crystalPlace(tape, slot)) bits |= 2;
        if (crystalAttack(tape, slot)) bits |= 4;
        if (obsidianPlace(tape, slot)) bits |= 8;
        if (kind == 3) bits |= 16;
        if (kind == 9) bits |= 32;
        if (kind == 5) bits |= 64;
        return bits;
    }

    void general(FeatureTape tape, long from, long to, double[] out) {
        clear();
        Bag ret = bags[0];
        long repeat = 0;
        long repeatN = 0;
        long back = 0;
        long backN = 0;
        long swapBefore = 0;
        long swapBeforeN = 0;
        long tool = 0;
        long toolN = 0;
        long digWall = 0;
        long digWallN = 0;
        long digMismatch = 0;
        long digMismatchN = 0;
        double digDist = Double.NaN;
        long facts = 0;
        double hicMax = Double.NaN;
        double kindsMax = Double.NaN;
        long wclickCts = 0;
        long groupStart = -1;
        long groupCt = Long.MIN_VALUE;
        long held = 0;
        int kinds = 0;
        boolean wclick = false;
        boolean key = false;
        long end = tape.actCount;
        // Same sentinel pass as crystal, with per-tick state flushed into maxima when a group
        // closes.
        for (long i = tape.firstAct(from); i <= end; i++) {
            int slot = i < end ? FeatureTape.actSlot(i) : -1;
            boolean in = i < end && tape.aSeq[slot] <= to;
            if (groupStart >= 0 && (!in || tape.aCt[slot] != groupCt)) {
                hicMax = maxOf(hicMax, held);
                kindsMax = maxOf(kindsMax, Integer.bitCount(kinds));
                // A tick counts when it held both a kind-5 action with aWindow0 == 1 and a key
                // action.
                if (wclick && key) wclickCts++;
                groupStart = -1;
            }
            if (!in) break;
            // Opening a group resets the per-tick counters, so they never carry over from the
            // previous tick.
            if (groupStart < 0) {
                groupStart = i;
                groupCt = tape.aCt[slot];
                held = 0;
                kinds = 0;
                wclick = false;
                key = false;
            }
            facts++;
            byte kind = tape.aKind[slot];
            kinds |= kindBit(tape, slot);
            // held counts kind-4 actions in the current tick; hicMax is the largest such count.
            if (kind == 4) {
                held++;
                if (tape.aRepeat[slot] >= 0) {
                    repeatN++;
                    repeat += tape.aRepeat[slot];
                }
            }
            if (kind == 5 && tape.aWindow0[slot] == 1) wclick = true;
            // Swap-before and return are taken from every key action, but swap-back only from
            // final ones.
            if (FeatureTape.keyAction(kind)) {
                key = true;
                if (isFinal(tape, slot)) {
                    backN++;
                    back += tape.aSwapBack[slot];
                }
                swapBeforeN++;
                swapBefore += tape.aSwapBefore[slot];
                ret.add(tape.aRet[slot]);
            }
            if (kind == 3) {
                if (tape.aTool[slot] >= 0) {
                    toolN++;
                    tool += tape.aTool[slot];
                }
                if (tape.aWall[slot] >= 0) {
                    digWallN++;
                    digWall += tape.aWall[slot];
                }
                if (tape.aMismatch[slot] >= 0) {
                    digMismatchN++;
                    digMismatch += tape.aMismatch[slot];
                }
                if (Double.isFinite(tape.aDistRel[slot])) digDist = maxOf(digDist, tape.aDistRel[slot]);
            }
        }
        double movesMax = Double.NaN;
        long rots = 0;
        long wraps = 0;
        long flicks = 0;
        long rgStart = -1;
        long rgCt = Long.MIN_VALUE;
        long rgCount = 0;
        for (long j = tape.firstRot(from); j < tape.rotCount; j++) {
            int rotIdx = FeatureTape.rotSlot(j);
            if (tape.rSeq[rotIdx] > to) break;
            rots++;
            // A yaw change of 300 degrees or more counts as a wrap.
            if (Double.isFinite(tape.rDyaw[rotIdx]) && Math.abs(tape.rDyaw[rotIdx]) >= 300.0) wraps++;
            // A flick is pitch at exactly ±90 followed by a pitch change of 30 degrees or more in
            // the next rotation of the same generation. The next rotation may lie past to, since
            // only rotCount bounds it.
            if (Math.abs(tape.rPitch[rotIdx]) == 90.0 && j + 1 < tape.rotCount) {
                int nextRot = FeatureTape.rotSlot(j + 1);
                if (tape.rGen[nextRot] == tape.rGen[rotIdx] && Double.isFinite(tape.rDpitch[nextRot])
                        && Math.abs(tape.rDpitch[nextRot]) >= 30.0) flicks++;
            }
            // Rotations with an invalid tick or marked legacy are left out of the per-tick count
            // but still count toward rots, wraps and flicks.
            if (!tape.rTickValid[rotIdx] || tape.rLegacy[rotIdx]) continue;
            // Counts consecutive rotations sharing one rCt, so a tick that reappears after another
            // tick starts a new count; movesMax is the largest count.
            if (rgStart >= 0 && tape.rCt[rotIdx] == rgCt) rgCount++;
            else {
                rgStart = j;
                rgCt = tape.rCt[rotIdx];
                rgCount = 1;
            }
            movesMax = maxOf(movesMax, rgCount);
        }
        int k = 0;
        out[k++] = share(repeat, repeatN);
        // With no actions in range these become NaN, keeping 0 for ranges that had actions but no
        // match.
        out[k++] = facts > 0 ? hicMax : Double.NaN;
        out[k++] = share(back, backN);
        out[k++] = share(swapBefore, swapBeforeN);
        out[k++] = facts > 0 ? wclickCts : Double.NaN;
        out[k++] = facts > 0 ? kindsMax : Double.NaN;
        out[k++] = share(tool, toolN);
        out[k++] = share(digWall, digWallN);
        out[k++] = share(digMismatch, digMismatchN);
        out[k++] = digDist;
        out[k++] = ret.median();
        out[k++] = movesMax;
        // With no rotations in range, wraps and flicks are NaN rather than 0.
        out[k++] = rots > 0 ? wraps : Double.NaN;
        out[k++] = rots > 0 ? flicks : Double.NaN;
    }
}
