/*
 * Wraps a DataPipeline so that each per-player event runs while holding that player's PlayerTurn,
 * taken from the pipeline's own PlayerTurns. Enable, disable and game-tick calls pass straight
 * through with no lock. Every guarded method has the same shape: it looks up the turn, locks it,
 * delegates, and unlocks in finally. Calls keyed by a viewer (pings and entity tracking) lock the
 * viewer's turn. quit also retires the player's turn once it has been released.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.pipeline.compensation.EntityMove;
import italy.mlsac.net.pipeline.engine.DataPipeline;
import italy.mlsac.net.pipeline.engine.PipelineInput;
import italy.mlsac.net.pipeline.engine.PlayerTurns;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.input.SwingPacket;
import italy.mlsac.net.pipeline.input.TickEndPacket;
import italy.mlsac.net.pipeline.turn.PlayerTurn;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A {@link PipelineInput} that routes every per-player call through its player's turn lock,
 * so calls for one player never interleave on a shared {@link DataPipeline}, while activity
 * of distinct players proceeds in parallel.
 */
public final class PlayerOrderedInput implements PipelineInput {

    private final DataPipeline pipeline;
    /**
     * Taken from the wrapped pipeline in the constructor, so locking uses that pipeline's own
     * PlayerTurns rather than a separate set.
     */
    private final PlayerTurns turns;

    public PlayerOrderedInput(DataPipeline pipeline) {
        this.pipeline = pipeline;
        this.turns = pipeline.turns();
    }

    /**
     * This event is not tied to one player, so it takes no turn lock and may run alongside
     * per-player calls.
     */
    @Override
    public void enabled() {
        this.pipeline.enabled();
    }

    @Override
    public void disabled() {
        this.pipeline.disabled();
    }

    @Override
    public void gameTick(long tick) {
        // Game ticks are likewise unguarded, so the pipeline itself must tolerate a game tick
        // arriving while some player's turn is held.
        this.pipeline.gameTick(tick);
    }

    @Override
    public void playerTick(UUID player, long tick) {
        // The turn is resolved once, so the same object that is locked here is the one unlocked in
        // finally.
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.playerTick(player, tick);
        } finally {
            // Unlocking in finally releases the player's turn even when the pipeline call throws.
            turn.unlock();
        }
    }

    @Override
    public void movement(MovementPacket packet) {
        PlayerTurn turn = turns.of(packet.player());
        turn.lock();
        try {
            pipeline.movement(packet);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void clientTickEnd(TickEndPacket packet) {
        PlayerTurn turn = turns.of(packet.player());
        turn.lock();
        try {
            pipeline.clientTickEnd(packet);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void teleportConfirmed(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.teleportConfirmed(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void swing(SwingPacket packet) {
        PlayerTurn turn = turns.of(packet.player());
        turn.lock();
        try {
            pipeline.swing(packet);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void slotChanged(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.slotChanged(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void attack(AttackPacket packet) {
        PlayerTurn turn = turns.of(packet.player());
        turn.lock();
        try {
            pipeline.attack(packet);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public boolean pong(UUID viewer, int transactionId) {
        // Keyed by the viewer, because the pending transaction belongs to the player who received
        // the ping.
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            // The result is computed while the lock is held, and finally releases the turn before
            // the value reaches the caller.
            return pipeline.pong(viewer, transactionId);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void pingWritten(UUID viewer, int transactionId) {
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            pipeline.pingWritten(viewer, transactionId);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void entitySpawned(UUID viewer, int networkId, Vec3 position) {
        // Entity tracking is per-viewer state, so spawns, moves, destroys and resets all serialize
        // on the watching player's turn.
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            pipeline.entitySpawned(viewer, networkId, position);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void entityMoved(UUID viewer, EntityMove move) {
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            pipeline.entityMoved(viewer, move);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void entitiesDestroyed(UUID viewer, int[] networkIds) {
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            pipeline.entitiesDestroyed(viewer, networkIds);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void viewReset(UUID viewer) {
        PlayerTurn turn = turns.of(viewer);
        turn.lock();
        try {
            pipeline.viewReset(viewer);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void joined(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.joined(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void quit(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.quit(player);
        } finally {
            turn.unlock();
        }
        // This runs only after the unlock in finally, so the turn is never retired while still
        // held; later calls for this player look up their turn through turns.of again.
        turns.retire(player);
    }

    @Override
    public void died(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.died(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void respawned(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.respawned(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void worldSwitched(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.worldSwitched(player);
        } finally {
            turn.unlock();
        }
    }

    @Override
    public void teleported(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            pipeline.teleported(player);
        } finally {
            turn.unlock();
        }
    }

    /**
     * Reads a tracked entity's acknowledged position under the player's turn lock, so a
     * reader on one thread never walks that per-player view while its turn mutates it on
     * another.
     */
    public Optional<Vec3> acknowledgedPosition(UUID player, int networkId) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            return pipeline.acknowledgedPosition(player, networkId);
        } finally {
            turn.unlock();
        }
    }

    /**
     * Reads the acknowledged positions under the player's turn lock.
     */
    public Optional<Map<Integer, Vec3>> acknowledgedPositions(UUID player) {
        PlayerTurn turn = turns.of(player);
        turn.lock();
        try {
            return pipeline.acknowledgedPositions(player);
        } finally {
            turn.unlock();
        }
    }

    /**
     * Reads whether a player is in legacy combat. Taken off the turn lock.
     */
    public boolean inLegacyCombat(UUID player) {
        // Unlike the other readers, this takes no turn lock, so it may run concurrently with the
        // player's own calls.
        return pipeline.inLegacyCombat(player);
    }
}
