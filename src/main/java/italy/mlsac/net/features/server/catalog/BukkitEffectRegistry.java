package italy.mlsac.net.features.server.catalog;

import italy.mlsac.net.banimation.ActorKind;
import italy.mlsac.net.banimation.EffectRegistry;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.platform.ServerVersionRules;

import java.util.Optional;

import org.bukkit.Particle;

/** {@link EffectRegistry} answered by the live server, delegating sounds to the {@link SoundBoard}. */
public final class BukkitEffectRegistry implements EffectRegistry {

    /**
     * Particles are read by name through NamedConstants, so a name this server lacks gives empty
     * instead of a link failure at load.
     */
    private final NamedConstants<Particle> particles = new NamedConstants<>("org.bukkit.Particle", Particle.class);
    private final SoundBoard sounds;
    private final ServerVersionRules rules;

    public BukkitEffectRegistry(SoundBoard sounds, ServerVersionRules rules) {
        this.sounds = sounds;
        this.rules = rules;
    }

    /** The live {@link Particle} {@code name} resolves to, only when this server offers it. */
    public Optional<Particle> particle(String name) {
        return particles.find(name);
    }

    @Override
    public boolean hasParticle(String name) {
        return particle(name).isPresent();
    }

    @Override
    public boolean hasSound(String name) {
        return sounds.exists(name);
    }

    @Override
    public boolean modernParticleNames() {
        return rules.modernRegistryNames();
    }

    @Override
    public boolean hasActor(ActorKind kind) {
        // The actor needs version 1.minor.patch from its kind or later; sinceMinor 19 with
        // sincePatch 3 asks for 1.19.3 or newer.
        return rules.server().atLeast(GameVersion.of(1, kind.sinceMinor(), kind.sincePatch()));
    }
}
