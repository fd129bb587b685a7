package italy.mlsac.net.scoring;

/**
 * Applies whatever penalties follow a flag.
 */
public interface FlagPenalties {

    /**
     * Runs on the player's thread after the audience has heard the flag, once per flag that found
     * the player online.
     */
    void onFlag(FlagContext flag);
}
