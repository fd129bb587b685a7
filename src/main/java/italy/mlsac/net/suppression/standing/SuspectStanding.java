/*
 * Gathers a suspect's standing from three sources: online and pause state from SuspectStatus, a
 * cached exemption verdict, and a lag exemption source. shielded combines exemption and pause.
 * forget and clear reset only the exemption cache, and the other sources keep their own state.
 */
package italy.mlsac.net.suppression.standing;

import italy.mlsac.net.suppression.server.LagExemptSuspects;
import italy.mlsac.net.suppression.server.SuspectStatus;

import java.util.UUID;

public final class SuspectStanding {

    private final SuspectStatus status;
    private final CachedExemption exemption;
    private final LagExemptSuspects lagExemptions;

    public SuspectStanding(SuspectStatus status, CachedExemption exemption,
                           LagExemptSuspects lagExemptions) {
        this.status = status;
        this.exemption = exemption;
        this.lagExemptions = lagExemptions;
    }

    public boolean online(UUID suspectId) {
        return status.online(suspectId);
    }

    public boolean exempt(UUID suspectId) {
        return exemption.exempt(suspectId);
    }

    public boolean paused(UUID suspectId) {
        return status.effectsPaused(suspectId);
    }

    public boolean shielded(UUID suspectId) {
        // Exemption is checked first, and when it holds, the pause status is not consulted.
        return exempt(suspectId) || paused(suspectId);
    }

    public boolean lagExempt(UUID suspectId) {
        return lagExemptions.lagExempt(suspectId);
    }

    public void forget(UUID suspectId) {
        exemption.forget(suspectId);
    }

    public void clear() {
        exemption.clear();
    }
}
