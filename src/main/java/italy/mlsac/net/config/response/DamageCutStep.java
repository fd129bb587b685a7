package italy.mlsac.net.config.response;

/**
 * One damage-reduction stage: from {@code buffer} on, damage is cut by {@code cutPercent} for
 * {@code lastsSeconds} seconds, when {@code enabled}.
 */
public record DamageCutStep(double buffer, double cutPercent, int lastsSeconds, boolean enabled) {

}
