package italy.mlsac.net.menu;

/** Where a resolved command-line button ends up. */
public interface ButtonOutcomes {

    /** Runs the already-resolved line. */
    void dispatch(String command);

    /** The line asked for the player and the player could not be trusted. */
    void refused();
}
