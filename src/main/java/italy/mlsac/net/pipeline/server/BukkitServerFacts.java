package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.pipeline.compensation.ViewSeed;
import italy.mlsac.net.pipeline.live.ServerFacts;
import italy.mlsac.net.pipeline.player.ClientVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Bukkit-backed server facts: who is connected and valid, and the view seed for a player. */
public final class BukkitServerFacts implements ServerFacts {

    private final ServerRoster roster;
    private final ClientVersions clients;
    private final PlaceBook places;

    public BukkitServerFacts(ServerRoster roster, ClientVersions clients, PlaceBook places) {
        this.roster = roster;
        this.clients = clients;
        this.places = places;
    }

    @Override
    public boolean valid(UUID player) {
        // A player the server no longer finds counts as not valid.
        return roster.player(player).map(OfflinePlayer::isOnline).orElse(false);
    }

    /**
     * The view seed for a player, or null when the client version is unknown. Carries the
     * player's own world and position and the places of everyone online, so reading the
     * facts never needs a retained frame.
     */
    @Override
    public ViewSeed viewSeed(UUID player) {
        Optional<String> versionName = clients.versionName(player);
        if (versionName.isEmpty()) {
            return null;
        }
        String clientVersion = versionName.get();
        // Clients below 1.17 get a seed with the version only.
        Optional<ClientVersion> parsed = ClientVersion.parse(clientVersion);
        // A version name that does not parse is not treated as old and goes on to the full seed.
        if (parsed.isPresent() && parsed.get().below(1, 17, 0)) {
            return versionOnly(clientVersion);
        }
        // Without a recorded place for this player the seed carries the version alone;
        // otherwise it carries every online player's recorded place too.
        Optional<PlayerPlace> own = roster.player(player).flatMap(places::of);
        if (own.isEmpty()) {
            return versionOnly(clientVersion);
        }
        List<ViewSeed.SeenPlayer> others = new ArrayList<>();
        for (Player other : roster.online()) {
            // Online players with no recorded place are left out rather than failing the whole
            // seed.
            places.of(other).map(PlayerPlace::seen).ifPresent(others::add);
        }
        // Copied so the seed never shares the working list.
        return new ViewSeed(clientVersion, own.get().world(), own.get().position(), List.copyOf(others));
    }

    /**
     * The online player currently wearing the entity number, or null when none does.
     */
    @Override
    public UUID playerByEntity(int entityNumber) {
        // A linear scan of everyone online. The first match wins, so a number worn twice resolves
        // to whichever the roster lists first.
        for (Player candidate : roster.online()) {
            if (candidate.getEntityId() == entityNumber) {
                return candidate.getUniqueId();
            }
        }
        return null;
    }

    private static ViewSeed versionOnly(String clientVersion) {
        return new ViewSeed(clientVersion, null, null, List.of());
    }
}
