package italy.mlsac.net.scoring;

/**
 * Whether a collection loop may collect for a player, and if not, why.
 * {@link #of} folds a {@link CollectionFacts} in its precedence order;
 * {@link #collects} is the single yes/no.
 */
public enum CollectionVerdict {

    SCORED,
    DETECTION_OFF,
    BYPASS,
    BEDROCK,
    REGION_EXEMPT;

    /**
     * Checks run in a fixed order. Detection off beats bypass, bypass beats Bedrock, and Bedrock
     * beats region. A bypassing Bedrock player is reported as BYPASS.
     */
    public static CollectionVerdict of(CollectionFacts facts) {
        if (!facts.detectionEnabled()) {
            return DETECTION_OFF;
        }
        if (facts.bypass()) {
            return BYPASS;
        }
        if (!facts.kind().scored()) {
            return BEDROCK;
        }
        if (facts.zoneExcluded()) {
            return REGION_EXEMPT;
        }
        return SCORED;
    }

    /**
     * Every reason other than SCORED means no collection.
     */
    public boolean collects() {
        return this == SCORED;
    }
}
