/*
 * Tracks one attacker's attack state between rows. attacked resets the counters and records the
 * struck player; swung, slotChanged, airSwings and rowCompleted advance the counters; snapshot
 * freezes them into an AttackHistory for a click. Times are nanosecond stamps, converted to
 * milliseconds on read.
 */
package italy.mlsac.net.pipeline.rows;

import java.util.UUID;

/**
 * Remembers the last attack, the player it struck and the swings since. The struck player is recalled for a fixed
 * window, and row counters saturate at 255.
 */
final class AttackMemory {

    private static final int SATURATION = 255;
    /**
     * 4,000,000,000 ns is 4 s, and remembers still accepts a gap of exactly 4 s.
     */
    private static final long VICTIM_RECALL_NANOS = 4_000_000_000L;

    private boolean hitRemembered;
    private long lastAttackTime;
    private UUID struckPlayer;
    private int rowsAfterHit;
    private int swingsAfterHit;
    private int missedSwingsAfterHit;
    private int slotSwapsAfterHit;

    /**
     * Starts saturated, so a player who has never swung reads 255 rows rather than 0.
     */
    private int rowsAfterLastSwing = SATURATION;
    private boolean swingRemembered;
    private long lastSwingTime;

    AttackHistory snapshot(long now) {
        // Example: an attack stamped at 1,000,000,000 ns and read at 1,250,000,000 ns gives 250.0
        // ms. rowsAfterHit keeps counting before any attack, but snapshot reports it as -1 until
        // one happens.
        return new AttackHistory(
                hitRemembered ? (now - lastAttackTime) / 1_000_000.0 : -1.0,
                hitRemembered ? rowsAfterHit : -1,
                swingsAfterHit,
                missedSwingsAfterHit,
                slotSwapsAfterHit,
                rowsAfterLastSwing,
                swingRemembered ? (now - lastSwingTime) / 1_000_000.0 : -1.0
        );
    }

    void attacked(long now, UUID target) {
        hitRemembered = true;
        lastAttackTime = now;
        rowsAfterHit = 0;
        swingsAfterHit = 0;
        missedSwingsAfterHit = 0;
        slotSwapsAfterHit = 0;
        struckPlayer = target;
    }

    void swung(long now) {
        swingsAfterHit++;
        rowsAfterLastSwing = 0;
        swingRemembered = true;
        lastSwingTime = now;
    }

    void slotChanged() {
        slotSwapsAfterHit++;
    }

    void airSwings(int count) {
        missedSwingsAfterHit += count;
    }

    void rowCompleted() {
        rowsAfterHit = Math.min(SATURATION, rowsAfterHit + 1);
        rowsAfterLastSwing = Math.min(SATURATION, rowsAfterLastSwing + 1);
    }

    boolean remembers(UUID candidate, long now) {
        return hitRemembered && now - lastAttackTime <= VICTIM_RECALL_NANOS && candidate.equals(struckPlayer);
    }

    void forgetTarget() {
        // Only the victim is dropped. The attack time stays, so millisSinceAttack and snapshot
        // still report it, while remembers now returns false for every candidate.
        struckPlayer = null;
    }

    double millisSinceAttack(long now) {
        return hitRemembered ? (now - lastAttackTime) / 1_000_000.0 : -1.0;
    }

    int rowsAfterLastSwing() {
        return rowsAfterLastSwing;
    }
}
