package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.AnimationDirector;
import italy.mlsac.net.features.server.EventBinding;

import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Registers a listener for every {@link ProtectedAction}: while any player is
 * animating, the action enforces its countermeasure on the observed event,
 * checking the suspect against the animation director.
 */
public final class AnimationLockdown implements EventBinding {

    private final AnimationDirector animations;
    private final List<ProtectedAction<?>> actions;

    public AnimationLockdown(AnimationDirector animations, List<ProtectedAction<?>> actions) {
        this.animations = animations;
        // The list is copied, so later changes to the caller's list neither add nor drop bindings,
        // and List.copyOf rejects null entries here rather than failing later inside the loop.
        this.actions = List.copyOf(actions);
    }

    @Override
    public void bindTo(Plugin plugin, PluginManager events) {
        for (ProtectedAction<?> action : actions) {
            // One listener per action, each at that action's own event kind and priority; all of
            // them share this binding as their listener object.
            events.registerEvent(action.kind(), this, action.priority(), (listener, event) -> {
                // With no animation anywhere the event is not inspected at all.
                if (!animations.anyAnimating()) {
                    return;
                }
                // The action gets a check it can run against whichever player the event reports,
                // rather than a fixed answer.
                action.enforce(event, animations::animating);
            }, plugin);
        }
    }
}
