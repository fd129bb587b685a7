/*
 * Passes each attack packet to the supplied consumer and ignores every other input event.
 * RestoreTaps hands it to players who have no buffer yet.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.engine.InputTap;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;

import java.util.function.Consumer;

final class AdmissionTap implements InputTap {
    private final Consumer<AttackPacket> admit;

    AdmissionTap(Consumer<AttackPacket> admit) {
        this.admit = admit;
    }

    @Override
    public void movement(MovementPacket movement) {
    }

    @Override
    public void noMoveTick(long nanos) {
    }

    @Override
    public void teleportConfirmed() {
    }

    @Override
    public void swing(long nanos) {
    }

    @Override
    public void slotChanged() {
    }

    @Override
    public void attack(AttackPacket hit) {
        // The consumer runs on the caller's thread. In RestoreTaps it is admit, which may build a
        // buffer and replay this same hit into it.
        admit.accept(hit);
    }

    @Override
    public void gameTick() {
    }

    @Override
    public void discontinuity() {
    }

    @Override
    public void sampleDiscontinuity() {
    }
}
