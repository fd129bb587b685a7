package italy.mlsac.net.lifecycle;

import java.util.concurrent.CompletableFuture;

/**
 * Performs a configuration reload or reinstall.
 */
public interface ConfigReloader {

    /**
     * Performs the operation for the given kind and completes with its outcome.
     *
     * @param kind whether to reload or reinstall the configuration
     */
    CompletableFuture<ReloadOutcome> reload(ReloadKind kind);
}
