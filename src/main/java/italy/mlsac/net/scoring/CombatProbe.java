package italy.mlsac.net.scoring;

import java.util.UUID;

/**
 * Answers whether a player is currently in legacy combat.
 */
public interface CombatProbe {

    /**
     * Answered by player id alone. NEVER answers false for every id.
     */
    boolean inLegacyCombat(UUID player);

    /** Never in combat. */
    CombatProbe NEVER = player -> false;
}
