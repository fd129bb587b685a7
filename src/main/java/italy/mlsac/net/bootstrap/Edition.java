package italy.mlsac.net.bootstrap;

import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.module.PluginModule;
import italy.mlsac.net.pipeline.engine.InputTapSource;
import italy.mlsac.net.player.LagExemptions;

import java.util.List;

/**
 * Edition-specific composition, kept out of the shared wiring: which
 * extra modules ship, whether the model selection API starts, and the
 * input taps and lag exemptions handed to the assemblies.
 */
interface Edition {
  /**
   * Handed to the pipeline assembly.
   */
  InputTapSource inputTaps();
  /**
   * Handed to the suppression assembly.
   */
  LagExemptions lagExemptions();
  /**
   * Appended after the core assemblies, so they start after them and stop before them.
   */
  List<PluginModule> extraModules();
  /** A feature status line built from the nametags state. */
  String featureLine(final String nametags);
  /** Whether the command router offers {@code command}. */
  boolean offers(SubcommandName command);
  /** Whether this edition starts the model selection API. */
  boolean exposesModelApi();
}
