package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.DustColor;
import italy.mlsac.net.banimation.Emission;
import italy.mlsac.net.banimation.ParticleLook;
import italy.mlsac.net.banimation.Point;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.features.server.catalog.BukkitEffectRegistry;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Spawns particles for the players of a world who are near each emission.
 */
public final class ParticleBurst {

    /** Players further than this from an emission don't receive it. */
    static final double AUDIENCE_RADIUS = 64.0;

    /** The particle name that gets white as its colour data, when it takes a colour; see {@link #tint}. */
    static final String FLASH = "FLASH";

    /** The smallest dust size that is sent. */
    static final double SMALLEST_DUST = 0.01;

    private final BukkitEffectRegistry registry;
    private final PluginLog log;
    /**
     * A concurrent set, so sends running at the same moment still warn only once per particle.
     */
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    public ParticleBurst(BukkitEffectRegistry registry, PluginLog log) {
        this.registry = registry;
        this.log = log;
    }

    /**
     * Draws a frame's burst in one world. The particle name is resolved against the registry on
     * each call; an unknown particle or an empty burst draws nothing.
     */
    public void emit(
            World world, ParticleLook look, List<Emission> emissions, Point spread, double speed) {
        var particle = registry.particle(look.particle());
        // An unknown particle or an empty burst returns before any lookup of players.
        if (particle.isEmpty() || emissions.isEmpty()) {
            return;
        }
        // A dust colour wins. Without one, only FLASH gets data; other particles get none.
        var data = look.dust().<Object>map(ParticleBurst::dustOptions).orElseGet(() -> tint(particle.get()));
        var watchers = world.getPlayers();
        // Squared radius: 64² = 4096, so a player exactly 64 blocks away still receives it.
        double reach = AUDIENCE_RADIUS * AUDIENCE_RADIUS;
        for (var emission : emissions) {
            var at = emission.at();
            var point = new Location(world, at.x(), at.y(), at.z());
            for (var watcher : watchers) {
                // Watchers come from the same world as point, which distanceSquared requires.
                if (watcher.getLocation().distanceSquared(point) <= reach) {
                    send(watcher, particle.get(), at, emission.count(), spread, speed, data);
                }
            }
        }
    }

    /** White for {@link #FLASH} when it takes a colour as data; no data otherwise. */
    static Object tint(Particle particle) {
        // The particle is matched by name and must also take a Color as its data.
        return FLASH.equals(particle.name()) && Color.class.equals(particle.getDataType())
                ? Color.WHITE : null;
    }

    private void send(
            Player watcher, Particle particle, Point at, int count, Point spread,
            double speed, Object data) {
        // A particle the server refuses is skipped for this watcher only; the rest of the burst
        // goes on.
        try {
            watcher.spawnParticle(particle, at.x(), at.y(), at.z(), count, spread.x(), spread.y(), spread.z(), speed, data);
        } catch (IllegalArgumentException unsupported) {
            // Warn only once per particle type.
            if (refused.add(particle.name())) {
                log.warn(LogTopic.PENALTY, "[Animation] Particle " + particle.name()
                        + " cannot be shown without extra data: " + unsupported.getMessage());
            }
        }
    }

    private static Particle.DustOptions dustOptions(DustColor dust) {
        // Sizes below 0.01 are raised to it; for example a size of 0 is sent as 0.01.
        return new Particle.DustOptions(
                Color.fromRGB(dust.red(), dust.green(), dust.blue()), (float) Math.max(SMALLEST_DUST, dust.size()));
    }
}
