package italy.mlsac.net.pipeline.rows;

/**
 * What the attacker was clicking at.
 *
 * @param entityNumber protocol entity id
 * @param cancelled whether the attack was cancelled
 * @param targetIsPlayer whether a player target was resolved
 * @param crosshairVictim whether the target is the player the crosshair was on
 */
public record ClickTarget(
        int entityNumber,
        boolean cancelled,
        boolean targetIsPlayer,
        boolean crosshairVictim
) {
}
