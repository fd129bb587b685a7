package italy.mlsac.net.module;

import italy.mlsac.net.detection.DetectionStates;
import italy.mlsac.net.penalty.PenaltyCommands;
import italy.mlsac.net.staff.StaffChannel;

import java.util.Objects;

/** The penalty, staff and detection-state ports a features module
 *  publishes, with separate penalty and detection-state ports for
 *  crystals. */
public record FeaturePorts(
        PenaltyCommands penalties,
        StaffChannel staff,
        DetectionStates detections,
        PenaltyCommands crystalPenalties,
        DetectionStates crystalDetections) {

    /**
     * No port may be null. A missing port is one of the NONE values instead.
     */
    public FeaturePorts {
        Objects.requireNonNull(penalties, "penalties");
        Objects.requireNonNull(staff, "staff");
        Objects.requireNonNull(detections, "detections");
        Objects.requireNonNull(crystalPenalties, "crystalPenalties");
        Objects.requireNonNull(crystalDetections, "crystalDetections");
    }

    /** Build without crystal ports: both crystal ports empty. */
    public FeaturePorts(PenaltyCommands penalties, StaffChannel staff,
                        DetectionStates detections) {
        // Both crystal ports fall back to NONE, so callers never need a null check.
        this(penalties, staff, detections, PenaltyCommands.NONE, DetectionStates.NONE);
    }
}
