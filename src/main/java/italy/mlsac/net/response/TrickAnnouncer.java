package italy.mlsac.net.response;

/**
 * Delivers a troll trick's message to staff or operators. The caller
 * colour-codes the text.
 */
public interface TrickAnnouncer {

    /**
     * The text arrives with placeholders already filled and colour codes already applied.
     */
    void toStaffOrOperators(String message);
}
