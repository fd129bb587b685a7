package italy.mlsac.net.suppression.lag;

/**
 * The strength a {@code GROUND} force runs at: where its false jumps start, when the first one
 * fires, how often the air-intervals repeat, and the vertical motion applied while airborne.
 */
public record GroundStrength(double jumpStartVertical, int firstAirTick, int airPeriodTicks,
                             double airVertical) {
}
