package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.pipeline.turn.PlayerTurn;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

/** One round-robin turn pass: each player's turn lock is tried one at a time and the work
 *  runs under it; players whose lock is busy are retried briefly, boundedly, afterwards. The
 *  final pass blocks on whatever is still busy: nothing is skipped. */
final class TurnPass {
    /**
     * 200_000 ns is 0.2 ms. Once this window closes, still-busy players are waited on with a
     * blocking lock.
     */
    static final long RETRY_NANOS = 200_000L; // 200us
    /**
     * Cleared in finally, so a throw from the work leaves no stale ids for the next pass.
     */
    private final List<UUID> busy = new ArrayList<>();
    /**
     * Every listed player gets the work once: first by try-lock in roster order, then in the retry
     * window, then by blocking lock.
     */
    void run(Iterable<UUID> players, PlayerTurns turns, BiConsumer<UUID, PlayerTurn> work) { try { for (UUID id : players) { PlayerTurn turn = turns.of(id); if (turn.tryLock()) { perform(id, turn, work); } else { this.busy.add(id); } } retryBusy(turns, work); for (UUID id : this.busy) { PlayerTurn turn = turns.of(id); turn.lock(); perform(id, turn, work); } } finally { this.busy.clear(); } }
    // bounded retry window: round-robin the busy locks until they free or the window closes
    private void retryBusy(PlayerTurns turns, BiConsumer<UUID, PlayerTurn> work) { long ddl = System.nanoTime() + RETRY_NANOS; while (!this.busy.isEmpty()) { for (int i = this.busy.size() - 1; i >= 0; i--) { UUID id = this.busy.get(i); PlayerTurn turn = turns.of(id); if (turn.tryLock()) { this.busy.remove(i); perform(id, turn, work); } } if (System.nanoTime() - ddl >= 0) return; Thread.onSpinWait(); } }
    /**
     * The lock is released even if the work throws, but the throw still ends the rest of the pass.
     */
    private static void perform(UUID id, PlayerTurn turn, BiConsumer<UUID, PlayerTurn> work) { try { work.accept(id, turn); } finally { turn.unlock(); } }
}
