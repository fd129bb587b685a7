/*
 * Maps the three ReloadDesk requests onto the config reloader, using RELOAD or REINSTALL, and onto
 * loading the bundled animation files into the library.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.banimation.AnimationLibrary;
import italy.mlsac.net.lifecycle.ConfigReloader;
import italy.mlsac.net.lifecycle.ReloadKind;
import italy.mlsac.net.maintenance.ReloadDesk;

/** Carries out reload requests through the config reloader and the animation library. */
public final class ReloadRequests implements ReloadDesk {

    private final ConfigReloader reloader;
    private final AnimationLibrary animations;
    private final BundledAnimations files;

    public ReloadRequests(ConfigReloader reloader, AnimationLibrary animations, BundledAnimations files) {
        this.reloader = reloader;
        this.animations = animations;
        this.files = files;
    }

    @Override
    public void scheduleFullReload() {
        reloader.reload(ReloadKind.RELOAD);
    }

    @Override
    public int reloadAnimations() {
        // Returns whatever load reports for the files that files.get() supplies.
        return animations.load(files.get());
    }

    @Override
    public boolean syncConfigAndReload() {
        reloader.reload(ReloadKind.REINSTALL);
        // Returns true once the reinstall reload has been requested; this method has no false
        // path.
        return true;
    }
}
