package italy.mlsac.net.detection.choice;

import java.util.UUID;

/**
 * How the detection core asks which route a given player's verdicts are sourced from.
 */
public interface PlayerModelRoutes {

    /**
     * The route {@code player}'s verdicts are sourced from.
     *
     * @param player the player to ask about
     * @return the route to dispatch by, {@link ModelRoute#SERVER_DEFAULT} when there is no override
     */
    ModelRoute routeOf(UUID player);

    /**
     * Whether anyone is presently routed to {@code route}.
     *
     * @param route the route to ask about
     */
    boolean anyPlayerOn(ModelRoute route);

    /** Routes everyone to the server default. */
    PlayerModelRoutes SERVER_DEFAULT = new PlayerModelRoutes() {

        @Override
        public ModelRoute routeOf(UUID player) {
            return ModelRoute.SERVER_DEFAULT;
        }

        @Override
        public boolean anyPlayerOn(ModelRoute route) {
            // Nobody is ever routed anywhere by this instance.
            return false;
        }
    };
}
