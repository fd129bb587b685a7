package italy.mlsac.net.banimation;

/** Particles about to be spawned: a place and how many. */
public record Emission(Point at, int count) {}
