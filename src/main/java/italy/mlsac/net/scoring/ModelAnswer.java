package italy.mlsac.net.scoring;

import java.util.Optional;

/**
 * One answer as the backend provides it: a probability and the model that
 * produced it, or an error.
 */
public record ModelAnswer(double probability, String model, Optional<String> error) {

    /**
     * An answer with no error.
     */
    public static ModelAnswer of(double probability, String model) {
        return new ModelAnswer(probability, model, Optional.empty());
    }
}
