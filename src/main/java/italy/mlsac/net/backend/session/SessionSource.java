package italy.mlsac.net.backend.session;

import italy.mlsac.net.config.core.CoreSettings;

/**
 * Supplies the running session the lifecycle opens, from the resolved core settings.
 */
@FunctionalInterface
public interface SessionSource {

  /**
   * Opens a session for the given settings.
   */
  RunningSession open(CoreSettings settings);
}
