package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.ModelChoice;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * How one player's verdicts are sourced: the public {@code ModelChoice} a route dispatches, whether it
 * runs on Ultra or on the legacy models, and the model names a verdict under it carries.
 */
public enum ModelRoute {

    /**
     * No override: whatever the server runs, Ultra when the server is in Ultra mode and legacy otherwise.
     */
    SERVER_DEFAULT(ModelChoice.DEFAULT, Set.of()) {
        @Override
        public boolean runsUltra(boolean serverUltraMode) {
            return serverUltraMode;
        }

        @Override
        public boolean runsLegacy(boolean serverUltraMode) {
            return !serverUltraMode;
        }
    },

    /** The legacy Pro model, whatever mode the server is in. */
    PRO(ModelChoice.PRO, Set.of("pro")) {
        @Override
        public boolean runsUltra(boolean serverUltraMode) {
            return false;
        }

        @Override
        public boolean runsLegacy(boolean serverUltraMode) {
            return true;
        }
    },

    /**
     * The legacy Mini model, whatever mode the server is in. It answers under any of several names.
     */
    MINI(ModelChoice.MINI, Set.of("fast", "mini", "fast_mini")) {
        @Override
        public boolean runsUltra(boolean serverUltraMode) {
            return false;
        }

        @Override
        public boolean runsLegacy(boolean serverUltraMode) {
            return true;
        }
    },

    /** The Ultra model, whatever mode the server is in. */
    ULTRA(ModelChoice.ULTRA, Set.of("ultra")) {
        @Override
        public boolean runsUltra(boolean serverUltraMode) {
            return true;
        }

        @Override
        public boolean runsLegacy(boolean serverUltraMode) {
            return false;
        }
    };

    private final ModelChoice choice;
    private final Set<String> answerModels;

    ModelRoute(ModelChoice choice, Set<String> answerModels) {
        this.choice = choice;
        this.answerModels = answerModels;
    }

    /**
     * Whether a request built for this route runs on Ultra.
     *
     * @param serverUltraMode whether the server is in Ultra mode, which decides what
     *     {@link #SERVER_DEFAULT} means
     */
    public abstract boolean runsUltra(boolean serverUltraMode);

    /** Whether a request built for this route runs on the legacy models. */
    public abstract boolean runsLegacy(boolean serverUltraMode);

    /** The public choice this route dispatches, the default for {@link #SERVER_DEFAULT}. */
    public ModelChoice choice() {
        return choice;
    }

    /** Whether this route overrides the server default. */
    public boolean overrides() {
        return this != SERVER_DEFAULT;
    }

    /** Whether a verdict naming this {@code modelVersion} was produced under this route's choice. */
    public boolean answersWith(String modelVersion) {
        return answerModels.contains(normalised(modelVersion));
    }

    /** The route dispatching {@code choice}, or {@link #SERVER_DEFAULT} when none does. */
    public static ModelRoute of(ModelChoice choice) {
        for (ModelRoute route : values()) {
            if (route.choice == choice) {
                return route;
            }
        }
        return SERVER_DEFAULT;
    }

    /**
     * The public choice behind a verdict's {@code modelVersion}. Names are compared trimmed and in lower
     * case.
     *
     * @param modelVersion the verdict's model name; tolerates {@code null}
     * @return the choice behind it, or empty when the name is unrecognised
     */
    public static Optional<ModelChoice> answeringChoice(String modelVersion) {
        for (ModelRoute route : values()) {
            if (route.answersWith(modelVersion)) {
                return Optional.of(route.choice);
            }
        }
        return Optional.empty();
    }

    private static String normalised(String modelVersion) {
        return modelVersion == null ? "" : modelVersion.trim().toLowerCase(Locale.ROOT);
    }
}
