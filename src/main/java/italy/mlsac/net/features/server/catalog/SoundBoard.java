package italy.mlsac.net.features.server.catalog;

import italy.mlsac.net.alerting.SoundCatalog;
import italy.mlsac.net.features.live.StaffSounds;
import italy.mlsac.net.features.server.OwningThread;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

/** {@link SoundCatalog} that plays only when the running server has the sound. */
public final class SoundBoard implements SoundCatalog, StaffSounds {

    /**
     * Sounds are read by name, so one unknown to this server is simply absent.
     */
    private final NamedConstants<Sound> sounds = new NamedConstants<>("org.bukkit.Sound", Sound.class);
    private final OwningThread threads;

    public SoundBoard(OwningThread threads) {
        this.threads = threads;
    }

    /** The live {@link Sound} {@code name} resolves to, only when this server has it. */
    public Optional<Sound> find(String name) {
        return sounds.find(name);
    }

    @Override
    public boolean exists(String soundName) {
        return find(soundName).isPresent();
    }

    @Override
    public void play(UUID player, String sound, float volume, float pitch) {
        // An unknown sound schedules nothing. The location is read inside the callback when it
        // runs, not when play is called.
        find(sound).ifPresent(resolved -> threads.withPlayer(player,
                listener -> listener.playSound(listener.getLocation(), resolved, volume, pitch)));
    }

    /** Plays {@code sound} in the world at the place; a no-op when the world is gone. */
    public void playAt(Location place, String sound, float volume, float pitch) {
        World world = place.getWorld();
        // This plays directly on the calling thread, unlike play. The place itself must not be
        // null.
        if (world != null) find(sound).ifPresent(resolved -> world.playSound(place, resolved, volume, pitch));
    }
}
