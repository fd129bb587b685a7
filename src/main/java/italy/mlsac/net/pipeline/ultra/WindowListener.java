package italy.mlsac.net.pipeline.ultra;

/** Observer for completed feature windows. */
public interface WindowListener {
    /** Receives one finished window. */
    void windowReady(WindowMatrix window);
}
