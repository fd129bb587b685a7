package italy.mlsac.net.backend;

/**
 * One verdict: which model and its probability.
 */
public record BackendVerdict(String model, double probability) {
}
