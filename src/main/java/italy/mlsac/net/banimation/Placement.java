package italy.mlsac.net.banimation;

/**
 * Where to put an entity: a position and a direction.
 */
public record Placement(Point point, float yaw, float pitch) {}
