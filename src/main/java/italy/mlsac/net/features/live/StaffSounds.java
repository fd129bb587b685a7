package italy.mlsac.net.features.live;

import java.util.UUID;

/**
 * Plays a sound to the staff recipients of one violation.
 */
public interface StaffSounds {

    /**
     * The violator's id selects which violation's staff recipients hear the sound.
     */
    void play(UUID violator, String soundKey, float volume, float pitch);
}
