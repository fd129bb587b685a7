package italy.mlsac.net.scoring;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One immutable view of a suspect's averages, scores, and model contributions.
 *
 * <p>{@code historyRevision} stamps the revision of the suspect's history when this view was taken.
 */
public record SuspectSnapshot(
    UUID id,
    String name,
    double latestScore,
    List<Double> shortHistory,
    List<Double> lastScores,
    List<ModelResult> modelHistory,
    Map<String, Double> lastByModel,
    Map<String, List<Double>> historyByModel,
    int highProbabilityCount,
    double buffer,
    Trend trend,
    long historyRevision) {

  public SuspectSnapshot {
    // The copies make the view immutable. List.copyOf and Map.copyOf throw NullPointerException on
    // a null collection, element, key or value.
    modelHistory = List.copyOf(modelHistory);
    lastByModel = Map.copyOf(lastByModel);
    historyByModel = Map.copyOf(historyByModel);
    shortHistory = List.copyOf(shortHistory);
    lastScores = List.copyOf(lastScores);
  }

  public static double mean(List<Double> values) {
    // An empty list averages to 0.0 rather than NaN from dividing by zero.
    return values.isEmpty()
        ? 0.0
        : values.stream().reduce(0.0, Double::sum) / values.size();
  }

  /** The short-term score average. */
  public double average() {
    return mean(shortHistory);
  }
}
