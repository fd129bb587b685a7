package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * Whether a player is in combat.
 */
public interface CombatStatus {

   /** Whether the player is currently in legacy combat. */
   boolean inLegacyCombat(UUID player);

   /** The default, reporting no one in combat. */
   CombatStatus NONE = player -> false;
}
