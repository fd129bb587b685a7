/*
 * Threshold (0–1 when read) and amount (0–10000) for buffer decay.
 */
package italy.mlsac.net.config.violation;

public record BufferDecay(double threshold, double amount) {
}
