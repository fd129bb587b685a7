package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.pipeline.compensation.ViewSeed;
import italy.mlsac.net.pipeline.environment.PlayerConnections;
import italy.mlsac.net.pipeline.environment.PlayerStanding;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.player.StandingCache;
import italy.mlsac.net.region.RegionExemptions;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * Per-player reads the pipeline asks for, delegated to the caches,
 * the client versions and the server facts.
 */
public final class PlayerFacts implements PlayerStanding, PlayerConnections {

    /**
     * Returned by clientLabel in place of a partial label when the version or protocol is missing.
     */
    private static final String UNKNOWN_CLIENT = "unknown";

    /**
     * The cached standings the bypass and bedrock reads come from.
     */
    private final StandingCache standings;

    /**
     * The region exemptions the zone exclusion read comes from.
     */
    private final RegionExemptions regions;

    /**
     * The shared animating set.
     */
    private final AnimatingPlayers animations;

    /**
     * The negotiated client versions.
     */
    private final ClientVersions clients;

    /**
     * The player lookup the name read comes from.
     */
    private final PlayerDirectory players;

    /**
     * The server facts the validity, seed and entity reads come from.
     */
    private final ServerFacts server;

    /**
     * @param standings the cached standings the bypass and bedrock reads come from
     * @param regions the region exemptions the zone exclusion read comes from
     * @param animations the shared animating set
     * @param clients the negotiated client versions
     * @param players the player lookup the name read comes from
     * @param server the server facts the validity, seed and entity reads come from
     */
    public PlayerFacts(StandingCache standings, RegionExemptions regions,
                       AnimatingPlayers animations, ClientVersions clients,
                       PlayerDirectory players, ServerFacts server) {
        this.standings = standings;
        this.regions = regions;
        this.animations = animations;
        this.clients = clients;
        this.players = players;
        this.server = server;
    }

    @Override
    public boolean valid(UUID player) {
        return server.valid(player);
    }

    @Override
    public boolean exempt(UUID player) {
        return standings.standing(player).bypass();
    }

    @Override
    public boolean bedrock(UUID player) {
        return standings.standing(player).bedrock();
    }

    @Override
    public boolean zoneExcluded(UUID player) {
        // Reads the last known region answer rather than computing one on this call.
        return regions.lastKnown(player);
    }

    @Override
    public boolean animating(UUID player) {
        return animations.animating(player);
    }

    /**
     * This returns the version name, not the protocol number, and null rather than "unknown" when
     * absent. clientLabel gives the display form.
     */
    @Override
    public String clientVersionName(UUID player) {
        // The negotiated version's name, or null when unknown.
        return clients.versionName(player).orElse(null);
    }

    @Override
    public String clientLabel(UUID player) {
        // "<version> (protocol <number>)", or "unknown" while either is missing.
        var version = clients.version(player);
        // Both values are read before the check, so a version without a protocol, or a protocol
        // without a version, never yields a half label.
        var protocol = clients.protocol(player);
        if (version.isEmpty() || protocol.isEmpty()) {
            return UNKNOWN_CLIENT;
        }
        return version.get() + " (protocol " + protocol.getAsInt() + ")";
    }

    @Override
    public ViewSeed viewSeed(UUID player) {
        return server.viewSeed(player);
    }

    @Override
    public UUID playerByEntity(int entityNumber) {
        return server.playerByEntity(entityNumber);
    }

    @Override
    public String name(UUID player) {
        // Falls back to the UUID's string form when the directory has no such player, so the
        // result is never null for a non-null id.
        return players.byId(player)
                .map(PlayerView::name)
                .orElse(player.toString());
    }
}
