package italy.mlsac.net.profile;

import java.util.UUID;

/** Opens the profile menu for a viewer over a target name. */
@FunctionalInterface
public interface ProfileMenus {
    /**
     * The viewer is the invoking player; actorName is that invoker's own name, not the target's.
     */
    void openProfile(UUID viewer, String actorName, String playerName);
}
