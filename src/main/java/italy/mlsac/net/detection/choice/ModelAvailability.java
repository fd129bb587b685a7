package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.FallbackReason;
import italy.mlsac.net.api.ModelChoice;
import italy.mlsac.net.config.detection.DetectionSettings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * What can actually be served at this moment: the configuration's detection settings, and the choices
 * that have been recorded as refused.
 *
 * <p>A choice is blocked when detection is off, when the preset has it switched off, or when it has been
 * recorded as refused. Refusals are not part of the configuration, so they arrive through
 * {@link #withRefusal} rather than from {@link #of}.
 *
 * @param detection the detection settings the server runs under
 * @param refusals the choices recorded as refused, with the reason each one was refused
 */
public record ModelAvailability(DetectionSettings detection, Map<ModelChoice, FallbackReason> refusals) {

    /** The key under which the preset switches Pro on and off. */
    private static final String PRO_KEY = "pro";

    /** The key under which the preset switches Mini on and off. */
    private static final String MINI_KEY = "fast";

    public ModelAvailability {
        Objects.requireNonNull(detection, "detection");
        EnumMap<ModelChoice, FallbackReason> copy = new EnumMap<>(ModelChoice.class);
        copy.putAll(refusals);
        refusals = Collections.unmodifiableMap(copy);
    }

    /**
     * The availability given by the detection settings alone, with no refusal recorded yet.
     */
    public static ModelAvailability of(DetectionSettings detection) {
        return new ModelAvailability(detection, Map.of());
    }

    /**
     * The reason {@code choice} cannot be served right now, or empty when it can. {@link ModelChoice#DEFAULT}
     * is always servable.
     */
    public Optional<FallbackReason> blocker(ModelChoice choice) {
        if (choice == ModelChoice.DEFAULT) {
            return Optional.empty();
        }
        // Detection being off as a whole is reported before any per-model reason.
        if (!detection.enabled()) {
            return Optional.of(FallbackReason.DETECTION_OFF);
        }
        if (switchedOffInPreset(choice)) {
            return Optional.of(FallbackReason.DISABLED_IN_PRESET);
        }
        return Optional.ofNullable(refusals.get(choice));
    }

    /** Every choice this server can serve right now, {@link ModelChoice#DEFAULT} included. */
    public Set<ModelChoice> available() {
        EnumSet<ModelChoice> open = EnumSet.noneOf(ModelChoice.class);
        for (ModelChoice choice : ModelChoice.values()) {
            if (blocker(choice).isEmpty()) {
                open.add(choice);
            }
        }
        return Collections.unmodifiableSet(open);
    }

    /** Whether {@code choice} has been recorded as refused. */
    public boolean refuses(ModelChoice choice) {
        return refusals.containsKey(choice);
    }

    /**
     * A copy with {@code choice} recorded as refused for {@code reason}. The detection settings and the
     * other refusals are kept as they are.
     */
    public ModelAvailability withRefusal(ModelChoice choice, FallbackReason reason) {
        EnumMap<ModelChoice, FallbackReason> more = new EnumMap<>(ModelChoice.class);
        more.putAll(refusals);
        more.put(choice, reason);
        return new ModelAvailability(detection, more);
    }

    /**
     * Whether the preset itself switches this model off. Only the two legacy models can be switched off
     * here.
     */
    private boolean switchedOffInPreset(ModelChoice choice) {
        return (choice == ModelChoice.PRO && !detection.models().enabled(PRO_KEY))
                || (choice == ModelChoice.MINI && !detection.models().enabled(MINI_KEY));
    }
}
