/*
 * Holds the merged violation settings that ViolationReader builds one layer at a time on top of
 * pluginDefaults.
 */
package italy.mlsac.net.config.violation;

public record ViolationSettings(double threshold, double resetValue, double multiplier, BufferDecay decay,
                                ViolationDecay vlDecay) {

    public static ViolationSettings pluginDefaults() {
        return new ViolationSettings(40.0D, 20.0D, 45.0D, new BufferDecay(0.5D, 1.5D),
                new ViolationDecay(false, 1500, 1));
    }

    /**
     * Never below 30, so a threshold of 20 still gives a capacity of 30.
     */
    public double suppressionCapacity() {
        return Math.max(30.0D, threshold);
    }
}
