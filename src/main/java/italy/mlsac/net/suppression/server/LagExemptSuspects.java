package italy.mlsac.net.suppression.server;

import java.util.UUID;

/** Portable query for whether a suspect is exempt from lag suppression. */
@FunctionalInterface
public interface LagExemptSuspects {

    /** @return true if {@code suspectId} is exempt from lag suppression. */
    boolean lagExempt(UUID suspectId);

    /** A server that exempts no one. */
    LagExemptSuspects NONE = suspectId -> false;
}
