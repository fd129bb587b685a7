package italy.mlsac.net.scoring;

/**
 * The kind of client a player uses.
 */
public enum SuspectKind {
    JAVA, BEDROCK;

    /** Only Java players are scored. */
    public boolean scored() {
        // Bedrock players come out of CollectionVerdict as BEDROCK and are never collected.
        return this == JAVA;
    }
}
