/*
 * Bundles the server-side collaborators into one record. The shorter constructors chain downward,
 * supplying ServerHooks.NONE and then ClientTickPace.VANILLA for the parts left out.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.pipeline.environment.PlayerStates;
import italy.mlsac.net.pipeline.environment.WorldSightLines;
import italy.mlsac.net.pipeline.integrity.ClientTickPace;

/**
 * The server-side collaborators, bundled in one record.
 */
public record ServerSide(PlayerStates states, WorldSightLines rays, ServerFacts facts,
                         ServerHooks hooks, ClientTickPace pace) {

    /**
     * The three-argument form delegates to the four-argument one, which in turn supplies the
     * default pace.
     */
    public ServerSide(PlayerStates states, WorldSightLines rays, ServerFacts facts) {
        this(states, rays, facts, ServerHooks.NONE);
    }

    public ServerSide(PlayerStates states, WorldSightLines rays, ServerFacts facts, ServerHooks hooks) {
        this(states, rays, facts, hooks, ClientTickPace.VANILLA);
    }
}
