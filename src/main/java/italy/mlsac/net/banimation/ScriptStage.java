/*
 * One named animation stage: an inclusive tick window with its particles, sounds, titles, bolt
 * ticks, optional trail and actor cues.
 */
package italy.mlsac.net.banimation;

import java.util.List;
import java.util.Optional;

public record ScriptStage(String name, int fromTick, int untilTick, List<ParticleEffect> particles,
        List<SoundCue> sounds, List<TitleCue> titles, List<Integer> boltTicks, Optional<ParticleTrail> trail,
        List<ActorCue> actorCues) {
    /**
     * List.copyOf snapshots each list and rejects nulls, so the stage cannot be changed through
     * the caller's lists; trail is stored as given.
     */
    public ScriptStage {
        particles = List.copyOf(particles);
        sounds = List.copyOf(sounds);
        titles = List.copyOf(titles);
        boltTicks = List.copyOf(boltTicks);
        actorCues = List.copyOf(actorCues);
    }

    public ScriptStage(String name, int fromTick, int untilTick, List<ParticleEffect> particles,
            List<SoundCue> sounds, List<TitleCue> titles, List<Integer> boltTicks, Optional<ParticleTrail> trail) {
        // A stage built without actor cues gets an empty list.
        this(name, fromTick, untilTick, particles, sounds, titles, boltTicks, trail, List.of());
    }

    public boolean activeAt(int tick) {
        return fromTick <= tick && tick <= untilTick;
    }

    public double progressAt(int tick) {
        int duration = untilTick - fromTick;
        // From 10 until 20, tick 15 gives 0.5; a zero-length stage reports 1.0 instead of dividing
        // by zero.
        return duration <= 0 ? 1.0 : (double) (tick - fromTick) / duration;
    }
}
