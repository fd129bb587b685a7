package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.rotation.RotationChain;
import italy.mlsac.net.pipeline.rotation.RotationStep;

/**
 * How a row that no packet arrived for treats the pending inputs and its rotation step.
 */
public enum NoPacketRowInput {

    /** Every row takes the inputs, and a row without rotation gets a still step. */
    CONSUMED {
        @Override
        boolean takesInput(RowOrigin origin) {
            return true;
        }

        @Override
        RotationStep stepWithoutRotation(RotationChain chain, RowOrigin origin) {
            // The origin does not matter here.
            return chain.still();
        }
    },

    /** Rows without a packet leave the inputs for the next packet row and get an absent rotation step. */
    CARRIED_TO_NEXT_PACKET {
        @Override
        boolean takesInput(RowOrigin origin) {
            // Under this mode, inputs pile up across rows with no packet until a packet row takes
            // them.
            return !origin.noPacket();
        }

        @Override
        RotationStep stepWithoutRotation(RotationChain chain, RowOrigin origin) {
            // A packet row without rotation still gets a still step; only rows with no packet are
            // absent.
            return origin.noPacket() ? RotationStep.ABSENT : chain.still();
        }
    };

    abstract boolean takesInput(RowOrigin origin);

    abstract RotationStep stepWithoutRotation(RotationChain chain, RowOrigin origin);
}
