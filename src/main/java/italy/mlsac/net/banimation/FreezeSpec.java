package italy.mlsac.net.banimation;

/**
 * How the player is held still for the duration of the animation: slowness
 * and jump effects, plus levitation when the script asks for it.
 */
public record FreezeSpec(
        int slownessAmplifier,
        int jumpAmplifier,
        /** Longer than the animation by {@link #EXTRA_SLOW_TICKS}. */
        int slowTicks,
        int levitationAmplifier,
        int levitationTicks)
{
    static final int SLOWNESS = 255;
    static final int JUMP = 128;
    static final int EXTRA_SLOW_TICKS = 40;

    public static FreezeSpec of(AnimationScript script)
    {
        // Slowness outlasts the animation, so 80 ticks gives 120. Levitation lasts exactly the
        // animation, and 0 ticks when the script does not levitate.
        return new FreezeSpec(
                SLOWNESS,
                JUMP,
                script.lengthTicks() + EXTRA_SLOW_TICKS,
                script.effectiveLevitation(),
                script.levitates() ? script.lengthTicks() : 0);
    }
}
