package italy.mlsac.net.banimation;

import java.util.List;
import java.util.UUID;

/**
 * One thing an {@link AnimationRun} asks to happen this tick, made to happen by
 * {@linkplain #apply(AnimationEffects, UUID) applying} it to the effects.
 */
public sealed interface AnimationCue
    permits AnimationCue.SoundAt, AnimationCue.TitleShown, AnimationCue.LightningAt,
        AnimationCue.ParticlesAt, AnimationCue.ItemDropped, AnimationCue.MovedTo,
        AnimationCue.ActorSpawned, AnimationCue.ActorPosed, AnimationCue.ActorMoved,
        AnimationCue.ActorGestured, AnimationCue.ActorRemoved, AnimationCue.VictimHidden,
        AnimationCue.BlastAt, AnimationCue.BlastAged {

    /** Makes this cue happen, aimed at {@code player}. */
    void apply(AnimationEffects effects, UUID player);

    /** A sound played at the resolved point. */
    record SoundAt(Point at, SoundCue sound) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            // The sound cue is unpacked into its resolved name, volume and pitch, so the effects
            // never see the SoundCue itself.
            effects.sound(player, at, sound.sound(), sound.volume(), sound.pitch());
        }
    }

    /** A title shown for one stage. */
    record TitleShown(TitleCue title) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.title(player, title);
        }
    }

    /** A lightning bolt cosmetically struck at the resolved point. */
    record LightningAt(Point at) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.lightning(player, at);
        }
    }

    /** Ready-built emissions drawn with one look, one spread and one speed. */
    record ParticlesAt(ParticleLook look, List<Emission> emissions, Point spread, double speed)
        implements AnimationCue {
        /**
         * The list is copied so later changes to the caller's list cannot alter a cue already
         * planned. List.copyOf rejects a null list or null elements with a NullPointerException.
         */
        public ParticlesAt {emissions = List.copyOf(emissions);}

        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.particles(player, look, emissions, spread, speed);
        }
    }

    /** The taken inventory item at {@code index}, dropped at {@code at}. */
    record ItemDropped(int index, Point at) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            // The index counts the items the run has dropped so far, so it matches the order in
            // which stripInventory took them.
            effects.dropItem(player, index, at);
        }
    }

    /** The victim teleported to {@code target}. */
    record MovedTo(Placement target) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.teleport(player, target);
        }
    }

    /** An actor of {@code kind} put into the scene at {@code at}, holding {@code pose}. */
    record ActorSpawned(ActorKind kind, Placement at, ActorPose pose) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.spawnActor(player, kind, at, pose);
        }
    }

    /** The actor swapped into {@code pose}. */
    record ActorPosed(ActorPose pose) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.poseActor(player, pose);
        }
    }

    /** The actor moved to {@code to}. */
    record ActorMoved(Placement to) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.moveActor(player, to);
        }
    }

    /** The actor performed {@code gesture}. */
    record ActorGestured(ActorGesture gesture) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.gestureActor(player, gesture);
        }
    }

    /** The actor left the scene. */
    record ActorRemoved() implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            // Takes no actor handle, because each player has at most the one live actor the
            // effects track for them.
            effects.removeActor(player);
        }
    }

    /** A blast burst at the resolved point. */
    record BlastAt(Point at) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            effects.blast(player, at);
        }
    }

    /** The blast shown at the given {@code age}. */
    record BlastAged(int age) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            // Carries only the age. The effects must remember where the matching BlastAt burst.
            effects.blastAged(player, age);
        }
    }

    /** The victim hidden for {@code ticks}. */
    record VictimHidden(int ticks) implements AnimationCue {
        @Override
        public void apply(AnimationEffects effects, UUID player) {
            // Unlike the other cues that stop after punishment, this one goes through the effects
            // even when no actor exists.
            effects.hideVictim(player, ticks);
        }
    }
}
