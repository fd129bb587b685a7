package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.environment.MonotonicClock;
import italy.mlsac.net.pipeline.environment.MonotonicPurpose;
import italy.mlsac.net.pipeline.environment.TransactionPings;

import java.util.UUID;

/**
 * One viewer's probes and the work parked behind their answers.
 *
 * <p>Probe ids are issued from a fixed band, marked once flushed and retired
 * in order when answered: an answer retires its probe and every older one,
 * and gives the round trip of the answered probe.
 */
public final class PingAcknowledgements {
    /** The most probes, not yet flushed or unanswered, for the backlog to count as small. */
    private static final int BACKLOG_CAP = 40;

    /** The round trip before any probe was answered. */
    private static final long NOT_MEASURED = -1;

    private final UUID viewer;
    private final TransactionPings pings;
    private final MonotonicClock clock;
    private final ProbeIdRange ids = new ProbeIdRange();
    private final FlushedProbes flushed = new FlushedProbes();
    /**
     * Work queued here is counted against flushed.answeredTotal().
     */
    private final AcknowledgedWork work = new AcknowledgedWork(this.flushed::answeredTotal);
    private long lastRoundTripNanos = NOT_MEASURED;
    private Object route;

    public PingAcknowledgements(UUID viewer, TransactionPings pings, MonotonicClock clock) {
        this.viewer = viewer;
        this.pings = pings;
        this.clock = clock;
    }

    /** The id handed out first. */
    public static int firstProbeId() {
        return ProbeIdRange.LOWEST;
    }

    /** Whether the id falls inside the probe id band. */
    public static boolean ownsProbe(int probeId) {
        return ProbeIdRange.owns(probeId);
    }

    /**
     * Queues work to be released once enough probes have been answered.
     *
     * @param answeredThreshold the answered-probe total at which the work runs
     * @param work the job to run
     */
    public void afterAcknowledged(int answeredThreshold, Runnable work) {
        this.work.enqueue(answeredThreshold, work);
    }

    /** Sends the next probe, resolving the viewer's route on first use. */
    public void sendProbe() {
        if (this.route == null) {
            // A null route is looked up again on the next send.
            this.route = this.pings.route(this.viewer);
        }
        this.pings.send(this.route, this.viewer, this.ids.issue());
    }

    /** Records the flush moment of a probe id we issued and have not yet seen flushed. */
    public void probeFlushed(int probeId) {
        // Only band ids that were handed out and not yet redeemed get a flush time, so a repeated
        // flush of the same id is ignored.
        if (this.ids.redeem(probeId)) {
            this.flushed.flushed(probeId, this.clock.nanos(MonotonicPurpose.TRANSACTION));
        }
    }

    /**
     * Retires the answered probe and every older one, measures the round trip
     * and releases the work that has become due.
     *
     * @return whether the id was a flushed probe we were waiting on
     */
    public boolean answered(int probeId) {
        final int position = this.flushed.positionOf(probeId);
        if (position < 0) {
            return false;
        }
        final long now = this.clock.nanos(MonotonicPurpose.TRANSACTION);
        final long sent = this.flushed.retireThrough(position);
        // The round trip is never negative, so it never equals NOT_MEASURED.
        this.lastRoundTripNanos = Math.max(0, now - sent);
        // Must follow retireThrough, since the work counts answers through answeredTotal.
        this.work.releaseReached();
        return true;
    }

    public int probesFlushed() {
        return this.flushed.flushedTotal();
    }

    /** The probes flushed and not yet answered. */
    public int probesUnanswered() {
        // Subtracting the int totals stays correct even after both wrap, as long as the true gap
        // fits in an int.
        return this.flushed.flushedTotal() - this.flushed.answeredTotal();
    }

    /** Whether the probes not yet flushed plus the unanswered ones stay within the cap. */
    public boolean backlogSmall() {
        // Example: 30 not yet flushed plus 10 unanswered is 40, still small; one more is not.
        return this.ids.notYetFlushed() + probesUnanswered() <= BACKLOG_CAP;
    }

    /** The latest probe round trip in milliseconds, or {@code -1} before the first answered probe. */
    public double roundTripMillis() {
        return this.lastRoundTripNanos == NOT_MEASURED ? -1 : this.lastRoundTripNanos / 1e6;
    }
}
