package italy.mlsac.net.banimation;

/**
 * What the reader asks the server about particles, sounds and actors.
 */
public interface EffectRegistry
{
    /**
     * Names are checked as given. The callers here upper-case them first.
     */
    boolean hasParticle(String name);

    boolean hasSound(String name);

    /** Whether the running server uses the new particle names. */
    boolean modernParticleNames();

    /** Whether the server can show the given actor kind. */
    boolean hasActor(ActorKind kind);
}
