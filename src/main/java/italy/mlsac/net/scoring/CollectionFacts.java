package italy.mlsac.net.scoring;

/**
 * What the collection loop knows about a player at one instant.
 *
 * @param detectionEnabled the detection-wide switch is on
 * @param bypass           the player is exempt
 * @param kind             Java (scored) or Bedrock (not scored)
 * @param zoneExcluded     the player stands in an excluded region
 */
public record CollectionFacts(
        boolean detectionEnabled,
        boolean bypass,
        SuspectKind kind,
        boolean zoneExcluded) {
}
