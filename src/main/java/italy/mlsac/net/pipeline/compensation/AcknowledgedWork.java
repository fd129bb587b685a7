/*
 * Holds jobs until the answered-probe count reaches each job's threshold, running them strictly in
 * insertion order.
 */
package italy.mlsac.net.pipeline.compensation;

import java.util.ArrayDeque;
import java.util.function.IntSupplier;

final class AcknowledgedWork {

  private static final int QUEUE_CAP = 8192;

  private final ArrayDeque<Runnable> jobs = new ArrayDeque<>();
  private final ArrayDeque<Integer> thresholds = new ArrayDeque<>();
  private final IntSupplier answered;

  AcknowledgedWork(IntSupplier answered) {
    this.answered = answered;
  }

  /**
   * Runs the job at once when its threshold is already reached.
   */
  void enqueue(int threshold, Runnable job) {
    if (answered.getAsInt() >= threshold) {
      job.run();
      return;
    }
    // A full queue releases its oldest job early instead of dropping it.
    if (jobs.size() >= QUEUE_CAP) {
      thresholds.pollFirst();
      jobs.pollFirst().run();
    }
    thresholds.addLast(threshold);
    jobs.addLast(job);
  }

  /**
   * Runs jobs from the head while their threshold is reached; a job with a lower threshold waits
   * behind an unreached one ahead of it.
   */
  void releaseReached() {
    int reached = answered.getAsInt();
    while (!thresholds.isEmpty() && thresholds.peekFirst() <= reached) {
      thresholds.pollFirst();
      jobs.pollFirst().run();
    }
  }
}
