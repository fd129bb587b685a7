package italy.mlsac.net.suppression.trigger;

import java.util.UUID;

/** What one answer tells the plugin about a player. */
public record TriggerContext(
        UUID suspectId,
        String suspectName,
        int vl,
        double probability,
        double buffer) {}
