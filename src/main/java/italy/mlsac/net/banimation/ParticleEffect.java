package italy.mlsac.net.banimation;

/**
 * Particles emitted in a shape. Radius and height go from their start value
 * to their end value over the stage; where both are equal the shape is static.
 */
public record ParticleEffect(
        ParticleLook look,

        ShapePattern shape,

        int emitEveryTicks,

        int count,

        double radiusFrom,

        double radiusTo,

        double liftAtStart,

        double liftAtEnd,

        double speed,

        /** XYZ scatter. */
        Point spread,

        /** Where the shape stands. */
        Anchor anchor)
{
    /** An effect anchored on the victim. */
    public ParticleEffect(ParticleLook look, ShapePattern shape, int emitEveryTicks, int count, double radiusFrom,
            double radiusTo, double liftAtStart, double liftAtEnd, double speed, Point spread)
    {
        // The short form, for effects placed on the victim.
        this(look, shape, emitEveryTicks, count, radiusFrom, radiusTo, liftAtStart, liftAtEnd, speed, spread,
                Anchor.VICTIM);
    }

    /** Between start and end: 0.0 is the start, 1.0 the end. */
    public double radiusAt(double progress)
    {
        // Progress is not clamped, so values outside 0..1 extrapolate. From 1.0 to 3.0, progress
        // 0.5 gives 2.0.
        return radiusFrom + (radiusTo - radiusFrom) * progress;
    }

    /** As radiusAt, for the height offset. */
    public double heightAt(double progress)
    {
        return liftAtStart + (liftAtEnd - liftAtStart) * progress;
    }
}
