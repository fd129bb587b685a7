package italy.mlsac.net.module;

import italy.mlsac.net.detection.AimProfiles;
import italy.mlsac.net.detection.CombatStatus;
import italy.mlsac.net.detection.TickRestore;
import italy.mlsac.net.detection.ViewedBodies;

import java.util.Objects;

/** The tick-restore, aim-profile, combat and viewed-bodies ports a
 *  pipeline module publishes. */
public record PipelinePorts(
        TickRestore restore,
        AimProfiles aim,
        CombatStatus combat,
        ViewedBodies bodies) {

    /**
     * No port may be null. A missing viewed-bodies port is ViewedBodies.NONE.
     */
    public PipelinePorts {
        Objects.requireNonNull(restore, "restore");
        Objects.requireNonNull(aim, "aim");
        Objects.requireNonNull(combat, "combat");
        Objects.requireNonNull(bodies, "bodies");
    }

    /** Build without the viewed-bodies port, which stays inert. */
    public PipelinePorts(TickRestore restore, AimProfiles aim, CombatStatus combat) {
        // Callers without bodies tracking get the inert NONE port instead of null.
        this(restore, aim, combat, ViewedBodies.NONE);
    }
}
