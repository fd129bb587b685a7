package italy.mlsac.net.backend;

/**
 * The account's usage for one day.
 */
public record TodayStats(String date, long requestsUsed, long requestsLimit, long requestsRemaining,
                         long detections) {
}
