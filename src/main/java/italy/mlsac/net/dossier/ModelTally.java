/*
 * One model's detection count and the max value reported for it.
 */
package italy.mlsac.net.dossier;

public record ModelTally(String model, int count, double max) {
}
