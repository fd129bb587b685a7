package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.FallbackReason;
import italy.mlsac.net.api.ModelChoice;

/**
 * Receives the news that a model choice cannot be served.
 */
@FunctionalInterface
public interface ModelRefusals {

    /**
     * {@code model} has been found not to be servable, so players who chose it should fall back.
     *
     * @param model the choice that cannot be served
     * @param reason why that model cannot be served
     */
    void refused(ModelChoice model, FallbackReason reason);
}
