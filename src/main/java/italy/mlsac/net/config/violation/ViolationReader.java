package italy.mlsac.net.config.violation;

import italy.mlsac.net.config.LayerSource;
import italy.mlsac.net.config.SettingsLayer;

import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Reads the violation settings of one layer on top of the lower one. In a local file,
 * {@code violation.decay} also accepts the legacy scalar form as the decay amount.
 */
public final class ViolationReader {

    // Threshold used when violation.decay is given as a legacy scalar.
    private static final double LEGACY_DECAY_THRESHOLD = 0.1;

    /**
     * Any key missing from this layer keeps the lower layer's value, so layers stack on top of
     * each other.
     */
    public ViolationSettings read(ViolationSettings lower, SettingsLayer layer) {
        OptionalDouble threshold = layer.clamped("violation.threshold", 1.0D, 100000.0D);
        OptionalDouble reset = layer.clamped("violation.reset-value", 0.0D, 100000.0D);
        double effectiveThreshold = threshold.orElse(lower.threshold());
        double effectiveReset = reset.orElse(lower.resetValue());
        // A preset setting both keys with reset at/above threshold gets half the threshold as reset.
        if (layer.source() == LayerSource.PRESET
                && threshold.isPresent() && reset.isPresent()
                && effectiveReset >= effectiveThreshold) {
            // Example: a preset setting threshold 40 and reset 50 ends with reset 20.
            effectiveReset = effectiveThreshold / 2.0D;
        }
        return new ViolationSettings(effectiveThreshold, effectiveReset,
                layer.clamped("violation.multiplier", 0.0D, 10000.0D).orElse(lower.multiplier()),
                readDecay(lower.decay(), layer),
                readVlDecay(lower.vlDecay(), layer));
    }

    private BufferDecay readDecay(BufferDecay lower, SettingsLayer layer) {
        Optional<Object> raw = layer.raw("violation.decay");
        // Only a numeric value in a local file takes the legacy path. Any other value, or any
        // other source, reads the threshold and amount keys instead.
        if (raw.isPresent() && raw.get() instanceof Number && layer.source() == LayerSource.LOCAL_FILE) {
            // The lower threshold is dropped here. Example: decay 2.0 gives BufferDecay(0.1, 2.0).
            double amount = layer.clamped("violation.decay", 0.0D, 10000.0D).orElse(lower.amount());
            return new BufferDecay(LEGACY_DECAY_THRESHOLD, amount);
        }
        return new BufferDecay(
                layer.clamped("violation.decay.threshold", 0.0D, 1.0D).orElse(lower.threshold()),
                layer.clamped("violation.decay.amount", 0.0D, 10000.0D).orElse(lower.amount()));
    }

    /**
     * The interval key fills everySeconds.
     */
    private ViolationDecay readVlDecay(ViolationDecay lower, SettingsLayer layer) {
        return new ViolationDecay(
                layer.bool("violation.vl-decay.enabled").orElse(lower.enabled()),
                layer.intClamped("violation.vl-decay.interval", 1, 86400).orElse(lower.everySeconds()),
                layer.intClamped("violation.vl-decay.amount", 0, 10000).orElse(lower.amount()));
    }
}
