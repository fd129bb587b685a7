/*
 * Holds one player's latest sample, that player's position history and the last stored ping. The
 * sample and ping fields are volatile, so other threads read the newest values. replaceSample sets
 * the sample before appending it to the history.
 */
package italy.mlsac.net.pipeline.player;

final class SampleTrack {

    // no ping has been stored yet
    private static final long PING_UNKNOWN = Long.MIN_VALUE;

    private final PositionHistory history = new PositionHistory();
    private volatile PlayerSample sample;
    /**
     * The field is a long so the Long.MIN_VALUE marker can never equal an int ping.
     */
    private volatile long ping = PING_UNKNOWN;

    PlayerSample replaceSample(PlayerSample next) {
        PlayerSample previous = sample;
        sample = next;
        history.append(next);
        return previous;
    }

    PlayerSample sample() {
        return sample;
    }

    void dropSample() {
        // The history is kept, unlike in dropSampleAndHistory.
        sample = null;
    }

    void dropSampleAndHistory() {
        sample = null;
        history.clear();
    }

    PositionHistory history() {
        return history;
    }

    void storePing(int millis) {
        ping = millis;
    }

    int pingOr(int fallback) {
        long stored = ping;
        return stored == PING_UNKNOWN ? fallback : (int) stored;
    }
}
