/*
 * Limits how often a notice is shown: at most perStreak times per streak and at least
 * spacingMillis apart. endStreak resets the per-streak count but keeps the last show time, so
 * spacing still applies across streaks.
 */
package italy.mlsac.net.backend.notice;

import java.util.function.LongSupplier;

final class NoticeThrottle {

    private final int perStreak;
    private final long spacingMillis;
    private final LongSupplier wallMillis;
    private int shownThisStreak;
    private long lastShownAt;
    private boolean everShown;

    NoticeThrottle(int perStreak, long spacingMillis, LongSupplier wallMillis) {
        this.perStreak = perStreak;
        this.spacingMillis = spacingMillis;
        this.wallMillis = wallMillis;
    }

    synchronized void endStreak() {
        shownThisStreak = 0;
    }

    synchronized boolean mayShow() {
        long now = wallMillis.getAsLong();
        // The very first show skips the spacing test, since lastShownAt holds no real time until
        // then.
        boolean spaced = !everShown || now - lastShownAt >= spacingMillis;
        if (shownThisStreak < perStreak && spaced) {
            shownThisStreak++;
            lastShownAt = now;
            everShown = true;
            return true;
        }
        return false;
    }
}
