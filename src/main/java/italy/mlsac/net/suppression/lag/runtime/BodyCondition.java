package italy.mlsac.net.suppression.lag.runtime;

/**
 * Physical states of a suspect's body during a tick. An empty set means
 * normal standing, walking or falling.
 */
public enum BodyCondition {
    /**
     * A frame may hold several of these at once.
     */
    GLIDING,
    SWIMMING,
    IN_LIQUID,
    CLIMBING,
    FLYING,
    IN_VEHICLE,
    SLEEPING,
    DEAD,
    CREATIVE_OR_SPECTATOR,
    LEVITATING,
    SLOW_FALLING,
    RIPTIDE
}
