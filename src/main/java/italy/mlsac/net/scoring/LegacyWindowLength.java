package italy.mlsac.net.scoring;

/**
 * Where the legacy window length is read and changed.
 */
public interface LegacyWindowLength {
    int current();

    /**
     * LegacySequenceReply calls this only with a length in 5..200 that differs from current().
     */
    void change(int length);
}
