/*
 * Lists what one server's feature layer exposes: sound and material catalogs, console dispatch and
 * its guard, animation effects, tricks, and menu and nametag ports built from given SuspectRows.
 * start receives the hooks bundle and stop ends the assembly.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.SoundCatalog;
import italy.mlsac.net.banimation.AnimationEffects;
import italy.mlsac.net.banimation.EffectRegistry;
import italy.mlsac.net.guard.ConsoleGate;
import italy.mlsac.net.menu.MaterialCatalog;
import italy.mlsac.net.menu.MenuCanvas;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.response.TrickHands;

/** One server's feature assembly: its services, and how it starts and stops. */
public interface FeatureServer {

  SoundCatalog sounds();

  StaffSounds staffSounds();

  ConsoleCommands console();

  ConsoleGate consoleGate();

  EffectRegistry effectRegistry();

  AnimationEffects animationEffects();

  MaterialCatalog materials();

  TrickHands tricks();

  MenuCanvas menuCanvas(SuspectRows rows);

  NametagPorts nametagPorts(SuspectRows rows);

  void start(FeatureHooks hooks);

  void stop();
}
