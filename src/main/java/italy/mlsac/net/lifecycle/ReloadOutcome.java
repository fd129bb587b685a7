package italy.mlsac.net.lifecycle;

import java.util.Optional;

/**
 * The outcome of a reload or reinstall operation.
 *
 * @param success whether the operation completed successfully
 * @param failure the failure reason when {@code success} is false
 */
public record ReloadOutcome(boolean success, Optional<String> failure) {

    public static ReloadOutcome succeeded() {
        return new ReloadOutcome(true, Optional.empty());
    }

    /**
     * A failed outcome always carries a reason. Optional.of throws NullPointerException on a null
     * reason.
     */
    public static ReloadOutcome failed(String reason) {
        return new ReloadOutcome(false, Optional.of(reason));
    }
}
