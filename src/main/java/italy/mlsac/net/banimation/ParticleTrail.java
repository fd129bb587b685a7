package italy.mlsac.net.banimation;

/**
 * A particle trail: its look, how often and how many particles, and their scatter.
 */
public record ParticleTrail(ParticleLook look, int emitEveryTicks, int count, Point spread) {}
