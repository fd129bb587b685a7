/*
 * Whether VL decay runs, plus its interval in seconds (1–86400) and amount (0–10000).
 */
package italy.mlsac.net.config.violation;

public record ViolationDecay(boolean enabled, int everySeconds, int amount) {
}
