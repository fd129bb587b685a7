package italy.mlsac.net.features.live;

import java.util.UUID;

/**
 * Plays a sound to one staff member.
 */
public interface StaffSounds {

    /**
     * Plays a sound to this one player, at their location.
     */
    void play(UUID listener, String soundKey, float volume, float pitch);
}
