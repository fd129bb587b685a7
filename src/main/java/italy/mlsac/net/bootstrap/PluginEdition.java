/*
 * Composition for the Paper build: no input taps, no lag exemptions and no extra modules. The
 * model selection API is not started, and the MODEL subcommand is kept out of the router. The
 * feature line reports only the nametags state.
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.PluginModule;
import italy.mlsac.net.pipeline.engine.InputTapSource;
import italy.mlsac.net.player.LagExemptions;

import java.util.List;
import java.util.Objects;

/**
 * Composition for the Paper build.
 */
final class PluginEdition implements Edition {

  PluginEdition(CoreServices services) {
    // services is only checked for null and is not kept.
    Objects.requireNonNull(services, "services");
  }

  @Override
  public InputTapSource inputTaps() {
    return InputTapSource.NONE;
  }

  @Override
  public LagExemptions lagExemptions() {
    return LagExemptions.NONE;
  }

  @Override
  public List<PluginModule> extraModules() {
    return List.of();
  }

  @Override
  public String featureLine(final String nametags) {
    return "Nametags: " + nametags;
  }

  @Override
  public boolean offers(final SubcommandName command) {
    // Every subcommand except MODEL is offered.
    return command != SubcommandName.MODEL;
  }

  @Override
  public boolean exposesModelApi() {
    return false;
  }

}
