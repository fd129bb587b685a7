package italy.mlsac.net.suppression.server;

import java.util.UUID;

/** Portable query for any reason a suspect must not be flagged. */
@FunctionalInterface
public interface ExemptionProbe {

    /**
     * True means the suspect must not be flagged, whatever the reason.
     */
    boolean exempt(UUID suspectId);
}
