/*
 * Wraps another PipelineInput, forwards each call to it unchanged, and adds a DebugTally count for
 * most calls. Game ticks, player ticks, movement, tick-end, swing and attack calls are timed by
 * reading the nanos supplier before and after the inner call. The elapsed time goes to the
 * workload counters along with the number of players that call covered. Pong, teleport-confirm and
 * slot calls, output notifications and lifecycle events are forwarded untimed. Death, respawn,
 * world-switch and teleport events are not counted either.
 */
package italy.mlsac.net.pipeline.workload;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.compensation.EntityMove;
import italy.mlsac.net.pipeline.engine.PipelineInput;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.input.SwingPacket;
import italy.mlsac.net.pipeline.input.TickEndPacket;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

/** Decorator that times pipeline input handling into the workload counters, together with the
 * number of players each timed event covers, and counts every intake kind for debugging. */
public final class MeteredInput implements PipelineInput {
    private final PipelineInput inner;
    private final WorkloadCounters counters;
    /**
     * Only the difference between two readings is used, so the zero point of this clock does not
     * matter.
     */
    private final LongSupplier nanos;
    /**
     * This is read once per timed game tick, and that tick's whole cost is recorded against this
     * count.
     */
    private final IntSupplier tickedPlayers;

    public MeteredInput(final PipelineInput inner, final WorkloadCounters counters,
                        final LongSupplier nanos, final IntSupplier tickedPlayers) {
        this.inner = inner;
        this.counters = counters;
        this.nanos = nanos;
        this.tickedPlayers = tickedPlayers;
    }

    @Override public void enabled() { this.inner.enabled(); }
    @Override public void disabled() { this.inner.disabled(); }
    @Override
    public void gameTick(final long serverTick) {
        DebugTally.count("tick.server");
        // The start reading is taken after the tally, so the tally's cost stays out of the
        // measurement.
        final long start = this.nanos.getAsLong();
        this.inner.gameTick(serverTick);
        // The player count is read after the inner tick returns, so it reflects the state at the
        // end of the tick, for example 2 ms recorded over 20 players. If the inner call throws, no
        // record is written.
        this.counters.pipelineWork(this.nanos.getAsLong() - start, this.tickedPlayers.getAsInt());
    }
    @Override
    public void playerTick(final UUID playerId, final long serverTick) {
        DebugTally.count("tick.player");
        final long start = this.nanos.getAsLong();
        this.inner.playerTick(playerId, serverTick);
        // A single player tick always reports one player.
        this.counters.pipelineWork(this.nanos.getAsLong() - start, 1L);
    }
    @Override public void movement(final MovementPacket packet) {
        // The label depends on whether the packet carries rotation, so moves with and without
        // rotation are tallied apart.
        DebugTally.count(packet.carriesRotation() ? "in.move+rotation" : "in.move");
        final long start = this.nanos.getAsLong();
        this.inner.movement(packet);
        this.counters.pipelineWork(this.nanos.getAsLong() - start, 1L);
    }

    @Override public void clientTickEnd(final TickEndPacket packet) {
        DebugTally.count("in.tick-end");
        final long start = this.nanos.getAsLong();
        this.inner.clientTickEnd(packet);
        this.counters.pipelineWork(this.nanos.getAsLong() - start, 1L);
    }
    @Override public void teleportConfirmed(final UUID playerId) {
        DebugTally.count("in.teleport-confirm");
        this.inner.teleportConfirmed(playerId);
    }
    @Override public void swing(final SwingPacket packet) {
        DebugTally.count("in.swing");
        final long start = this.nanos.getAsLong();
        this.inner.swing(packet);
        this.counters.pipelineWork(this.nanos.getAsLong() - start, 1L);
    }
    @Override public void slotChanged(final UUID playerId) {
        DebugTally.count("in.slot");
        this.inner.slotChanged(playerId);
    }
    @Override public void attack(final AttackPacket packet) {
        DebugTally.count("in.attack");
        // The message is passed as a lambda, so the concatenation runs only if DebugTally calls
        // it. A cancelled attack is still forwarded and timed like any other.
        DebugTally.trace(packet.player(), () -> "attack packet, entity #" + packet.entityNumber()
            + (packet.cancelled() ? " (cancelled by another plugin)" : ""));
        final long start = this.nanos.getAsLong();
        this.inner.attack(packet);
        this.counters.pipelineWork(this.nanos.getAsLong() - start, 1L);
    }
    @Override public boolean pong(final UUID playerId, final int transactionId) {
        DebugTally.count("in.pong");
        // The inner result is returned as is, and the call is not timed.
        return this.inner.pong(playerId, transactionId);
    }
    // output notifications and lifecycle events are passed through untimed
    @Override public void pingWritten(final UUID playerId, final int transactionId) {
        DebugTally.count("out.transaction-ping");
        this.inner.pingWritten(playerId, transactionId);
    }
    @Override public void entitySpawned(final UUID viewer, final int entityNumber, final Vec3 serverPosition) {
        DebugTally.count("out.player-spawn");
        this.inner.entitySpawned(viewer, entityNumber, serverPosition);
    }
    @Override public void entityMoved(final UUID viewer, final EntityMove move) {
        DebugTally.count("out.entity-move");
        this.inner.entityMoved(viewer, move);
    }
    @Override public void entitiesDestroyed(final UUID viewer, final int[] entityNumbers) {
        DebugTally.count("out.entity-destroy");
        this.inner.entitiesDestroyed(viewer, entityNumbers);
    }
    @Override public void viewReset(final UUID playerId) {
        DebugTally.count("out.view-reset");
        this.inner.viewReset(playerId);
    }
    @Override public void joined(final UUID playerId) { DebugTally.count("player.join"); this.inner.joined(playerId); }
    @Override public void quit(final UUID playerId) { DebugTally.count("player.quit"); this.inner.quit(playerId); }
    /**
     * These four lifecycle events are forwarded without a tally.
     */
    @Override public void died(final UUID playerId) { this.inner.died(playerId); }
    @Override public void respawned(final UUID playerId) { this.inner.respawned(playerId); }
    @Override public void worldSwitched(final UUID playerId) { this.inner.worldSwitched(playerId); }
    @Override public void teleported(final UUID playerId) { this.inner.teleported(playerId); }
}
