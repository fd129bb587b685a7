package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.lag.LagLevelSource;
import italy.mlsac.net.suppression.lag.packet.HeldDisposal;
import italy.mlsac.net.suppression.trick.LaunchObserver;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of runtimes: where lazily created per-suspect state lives.
 * {@link #quit}, {@link #died}, {@link #respawned} and {@link #worldSwitched}
 * discard the suspect's held packets and return how many were dropped.
 */
public final class LagRuntimes<P> implements LaunchObserver {

    /**
     * computeIfAbsent on this concurrent map creates at most one runtime per suspect, even under
     * concurrent calls.
     */
    private final Map<UUID, LagRuntime<P>> runtimes = new ConcurrentHashMap<>();
    private final HeldDisposal<P> disposal;

    public LagRuntimes() {
        this(HeldDisposal.forgetting());
    }

    public LagRuntimes(HeldDisposal<P> disposal) {
        this.disposal = disposal;
    }

    /** The suspect's runtime, created on first use. */
    public LagRuntime<P> runtimeOf(UUID suspectId) {
        // The event methods below use existing, so events for an untracked suspect leave no state
        // behind.
        return runtimes.computeIfAbsent(suspectId, id -> new LagRuntime<>());
    }

    /** The suspect's runtime if it exists; never creates one. */
    public Optional<LagRuntime<P>> existing(UUID suspectId) {
        return Optional.ofNullable(runtimes.get(suspectId));
    }

    public int quit(UUID suspectId) {
        // The runtime leaves the registry before its packets are disposed.
        LagRuntime<P> runtime = runtimes.remove(suspectId);
        return runtime == null ? 0 : dispose(runtime);
    }

    public int died(UUID suspectId) {
        return existing(suspectId).map(runtime -> {
            // The dead flag keeps this runtime out of retireIdle until respawned clears it.
            runtime.pauses().died();
            runtime.forgetMovement();
            return dispose(runtime);
        }).orElse(0);
    }

    public int respawned(UUID suspectId, long tick) {
        return existing(suspectId).map(runtime -> {
            // Opens the 60-tick pause. Packets held across the death are dropped, not delivered.
            runtime.pauses().respawned(tick);
            runtime.forgetMovement();
            return dispose(runtime);
        }).orElse(0);
    }

    public int worldSwitched(UUID suspectId, long tick) {
        return existing(suspectId).map(runtime -> {
            runtime.pauses().moved(tick);
            runtime.forgetMovement();
            return dispose(runtime);
        }).orElse(0);
    }

    /** The suspect teleported: opens the short teleport window. */
    public void teleported(UUID suspectId, long tick) {
        // Only the short ground window opens here. Movement state and held packets are kept,
        // unlike in teleportedByOthers.
        existing(suspectId).ifPresent(runtime -> runtime.pauses().teleported(tick));
    }

    /**
     * Someone else displaced the suspect: movement pauses for the same window
     * as after any other move, and the movement state is dropped.
     */
    public void teleportedByOthers(UUID suspectId, long tick) {
        existing(suspectId).ifPresent(runtime -> {
            runtime.pauses().moved(tick);
            runtime.forgetMovement();
        });
    }

    public void knockedBack(UUID suspectId, long tick) {
        existing(suspectId).ifPresent(runtime -> runtime.pauses().knockedBack(tick));
    }

    /** The suspect was launched: marks a pending launch on its pauses. */
    @Override
    public void launched(UUID suspectId) {
        // A suspect without a runtime ignores the launch.
        existing(suspectId).ifPresent(runtime -> runtime.pauses().launched());
    }

    /**
     * Drops runtimes with no lag level, nothing held and no pending respawn.
     */
    public void retireIdle(LagLevelSource levels) {
        // Keeping a dead runtime lets respawned find it and open the respawn pause.
        runtimes.entrySet().removeIf(entry ->
                levels.lagLevels(entry.getKey()).isEmpty()
                        && !entry.getValue().heldPackets().hasQueued()
                        && !entry.getValue().pauses().dead());
    }

    /** Discards every runtime and its held packets. */
    public int discardAll() {
        int dropped = 0;
        // Every queue is disposed before the map is cleared. The result is the total dropped.
        for (LagRuntime<P> runtime : runtimes.values()) {
            dropped += dispose(runtime);
        }
        runtimes.clear();
        return dropped;
    }

    public int size() {
        return runtimes.size();
    }

    private int dispose(LagRuntime<P> runtime) {
        // The returned count is the number of packets handed to the disposal.
        List<P> dropped = runtime.heldPackets().discard();
        dropped.forEach(disposal::dispose);
        return dropped.size();
    }
}
