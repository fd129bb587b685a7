/*
 * Snapshot of the player's own state, copied into a row from a fresh server sample.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.player.PlayerSample;

public record SelfState(boolean valid,
                        double swingCharge,
                        double fallBlocks,
                        boolean sprinting,
                        boolean sneaking,
                        int weapon,
                        String handMaterial,
                        double swingsPerSecond,
                        int modeOfPlay,
                        double reach) {
    /**
     * Used when no fresh sample exists: valid is false, numeric fields take -1 or 0 and the hand
     * material reads unknown.
     */
    private static final SelfState ABSENT = new SelfState(
            false, -1.0, 0.0, false, false, 0, "unknown", -1.0, -1, -1.0);

    public static SelfState of(PlayerSample fresh) {
        if (fresh == null) {
            return ABSENT;
        }
        // The weapon code is derived from the hand material through HeldItemFamily, so both
        // columns describe the same item.
        return new SelfState(true,
                fresh.swingCharge(), fresh.fallBlocks(),
                fresh.posture().sprinting(), fresh.posture().sneaking(),
                HeldItemFamily.familyCode(fresh.handMaterial()), fresh.handMaterial(),
                fresh.swingsPerSecond(),
                fresh.gameModeCode(), fresh.reach());
    }
}
