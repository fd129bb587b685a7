package italy.mlsac.net.banimation;

import java.util.Optional;

/**
 * A movement of the player by an offset over a range of ticks, either spread
 * smoothly over the range or done as one jump.
 */
public record MovementPath(int fromTick, int untilTick, double offsetX, double offsetY, double offsetZ, boolean smooth)
{
    public boolean covers(int tick)
    {
        // Both ends are inclusive, so 10..20 covers eleven ticks.
        return fromTick <= tick && tick <= untilTick;
    }

    /**
     * The point where the player should be at {@code tick}, given the starting
     * point, or empty where there is nothing to move towards.
     * <p>
     * Without {@code smooth}, or over a range of no length, this is a single
     * jump to the offset at the first tick and empty afterwards.
     */
    public Optional<Point> target(int tick, Point anchor)
    {
        int step = tick - fromTick;
        int span = untilTick - fromTick;

        if(smooth && span > 0)
        {
            // Runs 0.0 to 1.0 inside the range. From 10 to 20, tick 15 gives half the offset. It
            // is not clamped, so ticks outside the range extrapolate.
            double progress = step / (double) span;
            return Optional.of(anchor.plus(offsetX * progress, offsetY * progress, offsetZ * progress));
        }

        // Only the first tick moves, so the jump is not repeated.
        return step == 0 ? Optional.of(anchor.plus(offsetX, offsetY, offsetZ)) : Optional.empty();
    }
}
