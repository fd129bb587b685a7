package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.pipeline.player.PlayerPosture;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** Reads a {@link PlayerPosture} from a live Bukkit {@link Player} using the richest source the running server offers. */
public final class PostureReading {

    private final PlayerTrait climbing;
    private final PlayerTrait submerged;
    private final PlayerTrait blind;

    public PostureReading(PlayerTrait climbing, PlayerTrait submerged, PlayerTrait blind) {
        this.climbing = climbing;
        this.submerged = submerged;
        this.blind = blind;
    }

    /** What the running server lets this plugin read, decided once from what its classes declare. */
    static PostureReading forRunningServer() {
        // A native check is used only where its method is declared; otherwise the underfoot
        // fallback is used. There is one blindness reader for every server.
        return new PostureReading(
                MethodPresence.declares(LivingEntity.class, "isClimbing")
                        ? new NativeClimbing()
                        : new ClimbableUnderfoot(),
                MethodPresence.declares(Entity.class, "isInWater")
                        ? new NativeWaterContact()
                        : new WaterUnderfoot(),
                new Blinded());
    }

    /** The whole posture: climbing, submersion and blindness included. */
    public PlayerPosture read(Player player) {
        // Arguments are positional and must match PlayerPosture's constructor; readStance keeps
        // the same positions.
        return new PlayerPosture(
                player.isSprinting(),
                player.isSneaking(),
                climbing.of(player),
                submerged.of(player),
                blind.of(player),
                player.isInsideVehicle());
    }

    /** The posture without climbing, submersion and blindness, which are all reported as {@code false}. */
    public PlayerPosture readStance(Player player) {
        // Skips all three trait readers. Here false means not read, and consumers cannot tell it
        // apart from a real false.
        return new PlayerPosture(
                player.isSprinting(),
                player.isSneaking(),
                false,
                false,
                false,
                player.isInsideVehicle());
    }
}
