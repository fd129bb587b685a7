package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.pipeline.player.PlayerSample;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Observes a Bukkit player into a {@link PlayerSample}. */
public final class SampleReading {

    /** Purpose passed to the clock for each observation's timestamp. */
    static final String CAPTURE_PURPOSE = "player.sample";

    private final Clock clock;
    private final PostureReading posture;
    private final HandReading hand;
    private final ChargePeriod chargePeriod;
    private final ReachReading reach;

    public SampleReading(
            Clock clock,
            PostureReading posture,
            HandReading hand,
            ChargePeriod chargePeriod,
            ReachReading reach) {
        this.clock = clock;
        this.posture = posture;
        this.hand = hand;
        this.chargePeriod = chargePeriod;
        this.reach = reach;
    }

    public PlayerSample read(Player player) {
        // The one-argument read is always complete.
        return read(player, true);
    }

    /**
     * Same snapshot, optionally incomplete: an incomplete read leaves out fall distance, attack cooldown, the full
     * posture and the held material.
     */
    public PlayerSample read(Player player, boolean complete) {
        // A new slot per call, so no pinned attribute carries over between separate reads.
        return read(new ServerPlayerSlot(player), complete);
    }

    /** Same snapshot, through a slot the caller already holds for this player. */
    public PlayerSample read(ServerPlayerSlot slot, boolean complete) {
        Player player = slot.player();
        // The timestamp is taken before any field is read.
        long capturedAt = clock.monotonicNanos(CAPTURE_PURPOSE);
        Location at = player.getLocation();
        World world = player.getWorld();
        // Range is read before game mode, because whether game mode is read depends on it.
        Double interactionRange = reach.reach(slot);
        // An incomplete read skips the game mode whenever the interaction range was readable.
        String modeName = !complete && interactionRange != null ? null : nameOf(player.getGameMode());
        // An incomplete read puts 0.0, 0.0F, the stance-only posture and "unknown" in place of the
        // skipped fields; these arrive as ordinary values, not as missing ones.
        return new PlayerSample(
                player.getUniqueId(),
                world.getUID(),
                player.getEntityId(),
                capturedAt,
                at.getX(),
                at.getY(),
                at.getZ(),
                at.getYaw(),
                at.getPitch(),
                player.getEyeHeight(),
                player.getHeight(),
                player.getWidth(),
                complete ? player.getFallDistance() : 0.0D,
                complete ? player.getAttackCooldown() : 0.0F,
                player.isValid(),
                player.isDead(),
                complete ? posture.read(player) : posture.readStance(player),
                complete ? hand.material(player) : "unknown",
                chargePeriod.ticks(slot),
                modeName,
                interactionRange);
    }

    private static String nameOf(GameMode mode) {
        // A null game mode gives a null name instead of failing.
        return mode == null ? null : mode.name();
    }
}
