package italy.mlsac.net.banimation;

/**
 * The colour of a dust particle, in RGB, and its size.
 */
public record DustColor(int red, int green, int blue, double size)
{
    /** Clamps each channel to 0..255. */
    public static DustColor clamped(int red, int green, int blue, double size)
    {
        // Size passes through unchanged.
        return new DustColor(channel(red), channel(green), channel(blue), size);
    }

    private static int channel(int value)
    {
        // For example, 300 becomes 255 and -4 becomes 0.
        return Math.max(0, Math.min(255, value));
    }
}
