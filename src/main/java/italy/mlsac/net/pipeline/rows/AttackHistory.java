package italy.mlsac.net.pipeline.rows;

/**
 * A click's attack history, frozen when the click is taken.
 *
 * @param msSinceLastAttack ms since the previous attack, -1 if none
 * @param rowsSinceLastAttack rows since the previous attack, -1 if none, saturates at 255
 * @param swingsSinceLastAttack swings since the last attack
 * @param airSwingsSinceLastAttack swings that struck nothing since the last attack
 * @param slotChangesSinceLastAttack slot swaps since the last attack
 * @param rowsAfterLastSwing rows since the last arm swing, saturates at 255
 * @param millisAfterSwing ms since the last arm swing, -1 if none yet
 */
public record AttackHistory(
        double msSinceLastAttack,
        int rowsSinceLastAttack,
        int swingsSinceLastAttack,
        int airSwingsSinceLastAttack,
        int slotChangesSinceLastAttack,
        int rowsAfterLastSwing,
        double millisAfterSwing
) {
}
