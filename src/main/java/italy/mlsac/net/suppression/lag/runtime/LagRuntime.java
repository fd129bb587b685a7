package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.lag.hit.MissGate;
import italy.mlsac.net.suppression.lag.motion.GroundState;
import italy.mlsac.net.suppression.lag.motion.RotateState;
import italy.mlsac.net.suppression.lag.motion.SetbackState;
import italy.mlsac.net.suppression.lag.packet.HeldPackets;

/**
 * Everything lag knows about one suspect: the queued packets, the pauses and
 * the per-suspect state of every effect.
 */
public final class LagRuntime<P> {

    /**
     * Each part is created once with the runtime, and the accessors always return the same
     * instances.
     */
    private final HeldPackets<P> heldPackets = new HeldPackets<>();
    private final MissGate missGate = new MissGate();
    private final LagPauses pauses = new LagPauses();
    private final SetbackState setback = new SetbackState();
    private final GroundState ground = new GroundState();
    private final RotateState rotate = new RotateState();

    public HeldPackets<P> heldPackets() {
        return heldPackets;
    }

    public MissGate missGate() {
        return missGate;
    }

    public LagPauses pauses() {
        return pauses;
    }

    public SetbackState setback() {
        return setback;
    }

    public GroundState ground() {
        return ground;
    }

    public RotateState rotate() {
        return rotate;
    }

    /**
     * Drops the movement state accumulated about the suspect: the setback
     * position history and the ground state.
     */
    public synchronized void forgetMovement() {
        setback.history().clear();
        ground.reset();
    }
}
