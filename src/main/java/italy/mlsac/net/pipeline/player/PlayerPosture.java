/*
 * Immutable set of six movement and status flags for one player sample; interpolatedAt uses
 * NEUTRAL, where every flag is false.
 */
package italy.mlsac.net.pipeline.player;

public record PlayerPosture(boolean sprinting,
                            boolean sneaking,
                            boolean climbing,
                            boolean submerged,
                            boolean blind,
                            boolean riding) {

    public static final PlayerPosture NEUTRAL = new PlayerPosture(false, false, false, false, false, false);
}
