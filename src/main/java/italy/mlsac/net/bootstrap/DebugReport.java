package italy.mlsac.net.bootstrap;

import java.util.List;

/**
 * The debug pulse's outward face, seen by {@link DebugSubcommand}:
 * refreshing its state and printing its state report, without it
 * caring about tasks.
 */
interface DebugReport {
  /**
   * Re-applies the debug state, printing the report only on an off-to-on change.
   */
  void refreshNow();
  List<String> summary();
}
