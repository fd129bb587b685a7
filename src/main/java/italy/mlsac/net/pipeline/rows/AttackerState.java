package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.player.PlayerPosture;
import italy.mlsac.net.pipeline.player.PlayerSample;

/**
 * The attacker's own state at the moment of the click. Without a sample of the attacker, the fields take their
 * unknown values.
 *
 * @param weapon low-cardinality held-item family code
 * @param handMaterial name of the held item, "unknown" when unseen
 * @param swingsPerSecond swings per second, -1 if unknown
 * @param modeOfPlay game mode code, -1 if unknown
 * @param reach attacker reach in blocks, -1 if unknown
 * @param swingCharge attack-cooldown charge, -1 if unknown
 * @param fallBlocks distance fallen
 * @param grounded whether the attacker is on the ground for this row
 * @param posture movement traits of the attacker
 * @param critical whether this hit counts as a critical strike: falling, not hindered, and charged above 0.9
 */
public record AttackerState(
        int weapon,
        String handMaterial,
        double swingsPerSecond,
        int modeOfPlay,
        double reach,
        double swingCharge,
        double fallBlocks,
        boolean grounded,
        PlayerPosture posture,
        boolean critical
) {

    /**
     * The charge must be strictly above this; exactly 0.9 is not critical.
     */
    private static final double CRITICAL_COOLDOWN = 0.9;

    /**
     * Grounded comes from the caller, so it is reported even without a sample.
     */
    public static AttackerState of(PlayerSample own, boolean grounded) {
        return own == null ? unseen(grounded) : seen(own, grounded);
    }

    private static AttackerState unseen(boolean grounded) {
        // Weapon code 0 is HeldItemFamily.UNSEEN. With no sample there is no fall, and the hit is
        // never critical.
        return new AttackerState(0, HeldItemFamily.UNSEEN_MATERIAL, -1.0, -1, -1.0, -1.0, 0.0,
                grounded, PlayerPosture.NEUTRAL, false);
    }

    private static AttackerState seen(PlayerSample own, boolean grounded) {
        String material = own.handMaterial();
        return new AttackerState(
                HeldItemFamily.familyCode(material),
                material,
                own.swingsPerSecond(),
                own.gameModeCode(),
                own.reach(),
                own.swingCharge(),
                own.fallBlocks(),
                grounded,
                own.posture(),
                landsCritical(own, grounded)
        );
    }

    // A critical needs a falling attacker with enough charge and no climbing, water, blindness, riding or sprinting.
    private static boolean landsCritical(PlayerSample own, boolean grounded) {
        PlayerPosture body = own.posture();
        // A player airborne with zero fall distance, such as one still rising, is not falling.
        boolean falling = !grounded && own.fallBlocks() > 0.0;
        boolean hindered = body.climbing() || body.submerged() || body.blind() || body.riding() || body.sprinting();
        return falling && !hindered && own.swingCharge() > CRITICAL_COOLDOWN;
    }
}
