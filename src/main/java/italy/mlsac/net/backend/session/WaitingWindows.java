package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.PredictOutcome;
import italy.mlsac.net.backend.VerdictListener;
import italy.mlsac.net.backend.request.WindowSubmission;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** The requests waiting for a free predict slot, served in the order their players first arrived,
 * with a player's newer request replacing his own older one: only the newest frame is worth
 * scoring, and the replaced request is settled as dropped. */
final class WaitingWindows {

  /** A request parked until a slot frees up, with the future its caller is waiting on. */
  record Parked(
      WindowSubmission request,
      VerdictListener listener,
      CompletableFuture<PredictOutcome> outcome) {}

  /**
   * Each player in byPlayer is queued in turns exactly once; a replacement keeps its first-arrival
   * place.
   */
  private final Map<UUID, Parked> byPlayer = new HashMap<>();
  private final ArrayDeque<UUID> turns = new ArrayDeque<>();

  CompletableFuture<PredictOutcome> park(WindowSubmission request, VerdictListener listener) {
    CompletableFuture<PredictOutcome> outcome = new CompletableFuture<>();
    Parked replaced;
    synchronized (this) {
      // A newer request takes the older one's place in the queue instead of moving to the back.
      replaced = byPlayer.put(request.player(), new Parked(request, listener, outcome));
      if (replaced == null) {
        turns.addLast(request.player());
      }
    }
    // Settled outside the lock: completing runs the caller's dependent stages.
    if (replaced != null) {
      replaced.outcome().complete(new PredictOutcome.Dropped());
    }
    return outcome;
  }

  synchronized Optional<Parked> next() {
    while (!turns.isEmpty()) {
      // A missing entry is skipped rather than ending the scan.
      Parked parked = byPlayer.remove(turns.pollFirst());
      if (parked != null) {
        return Optional.of(parked);
      }
    }
    return Optional.empty();
  }

  synchronized boolean empty() {
    return turns.isEmpty();
  }

  void settleAll(PredictOutcome outcome) {
    List<Parked> waiting;
    synchronized (this) {
      // Copied and cleared under the lock so each waiter is settled once, then completed outside
      // it, as in park.
      waiting = new ArrayList<>(byPlayer.values());
      byPlayer.clear();
      turns.clear();
    }
    waiting.forEach(parked -> parked.outcome().complete(outcome));
  }
}
