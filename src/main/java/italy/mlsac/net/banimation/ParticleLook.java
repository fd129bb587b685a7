package italy.mlsac.net.banimation;

import java.util.Optional;
import java.util.Set;

/** The look of particles: which particle and, for dust, its colour. */
public record ParticleLook(
        String particle,
        /** Empty unless the particle is a coloured dust. */
        Optional<DustColor> dust)
{
    /** Particle names that take a dust colour. */
    private static final Set<String> DUST_NAMES = Set.of("DUST", "REDSTONE");

    /** A dust colour is kept only when colouring is asked for and the particle is a dust. */
    public static ParticleLook of(String particle, boolean coloured, int red, int green, int blue, double size)
    {
        // The match is exact and case-sensitive, so the name must already be resolved to upper
        // case. A colour is dropped silently for a non-dust particle or when colouring is off.
        Optional<DustColor> dust = coloured && DUST_NAMES.contains(particle)
                ? Optional.of(DustColor.clamped(red, green, blue, size))
                : Optional.empty();
        return new ParticleLook(particle, dust);
    }
}
