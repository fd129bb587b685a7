package italy.mlsac.net.pipeline.ultra;

/** One model read-out parsed from the predict server's reply. */
public record Prediction(String model, double probability) {
}
