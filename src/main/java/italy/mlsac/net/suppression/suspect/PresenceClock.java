/*
 * Tracks one player's online time by summing offline stretches, so time shifted by that sum stops
 * advancing while the player is away.
 */
package italy.mlsac.net.suppression.suspect;

final class PresenceClock {

    private long offlineTotal;
    private long offlineSince;
    private boolean online = true;

    // Time that advances only while the player is online.
    long playerTime(long now) {
        // With an offline total of 200 and a leave at 1000, player time stays at 800 until rejoin.
        return online ? now - offlineTotal : offlineSince - offlineTotal;
    }

    long timeShift() {
        return offlineTotal;
    }

    boolean online() {
        return online;
    }

    void leave(long now) {
        if (online) {
            online = false;
            offlineSince = now;
        }
    }

    void rejoin(long now) {
        if (!online) {
            // Clamped at zero so a rejoin stamped before the leave never shrinks the total.
            offlineTotal += Math.max(0L, now - offlineSince);
            online = true;
        }
    }

    long offlineFor(long now) {
        return online ? 0L : Math.max(0L, now - offlineSince);
    }
}
