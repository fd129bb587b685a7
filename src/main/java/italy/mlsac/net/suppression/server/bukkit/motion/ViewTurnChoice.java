package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.platform.GameVersion;

import java.util.Set;

/**
 * Decides how the view is turned on the running server, fixed once from a chart of the server
 * versions that need the in-place-teleport turn rather than from a release comparison.
 *
 * Every version not in the chart uses the position-sync turn.
 */
public final class ViewTurnChoice {

    private final Set<GameVersion> teleportFallbackVersions;

    /**
     * Charts the servers that need the in-place-teleport turn.
     *
     * @param teleportFallbackVersions the servers whose position-sync rotation must be avoided
     */
    public ViewTurnChoice(final Set<GameVersion> teleportFallbackVersions) {
        // The set is copied immutably, so later changes to the caller's set have no effect.
        // Set.copyOf rejects null elements.
        this.teleportFallbackVersions = Set.copyOf(teleportFallbackVersions);
    }

    /**
     * The standard chart, which is empty: every server turns through the position-sync rotation.
     *
     * @return a choice that always turns through the position-sync rotation
     */
    public static ViewTurnChoice standard() {
        // With an empty chart, choose always returns the position-sync turn and logs nothing.
        return new ViewTurnChoice(Set.of());
    }

    /**
     * The turn the server answers with.
     *
     * @param server the version on this server
     * @param positionSync the rotated position-sync turn, used for servers outside the chart
     * @param teleportInPlace the in-place-teleport turn, used for charted servers
     * @param log records that the fallback is in use, so the choice is never silent
     *
     * @return the strategy for this server
     */
    public ViewTurn choose(
        final GameVersion server,
        final ViewTurn positionSync,
        final ViewTurn teleportInPlace,
        final PluginLog log) {
        // Membership is exact, not a range: a version lying between charted versions still gets
        // the position-sync turn.
        if (!this.teleportFallbackVersions.contains(server)) {
            return positionSync;
        }
        // A warning is logged only when the fallback is chosen, so the fallback never runs
        // silently.
        log.warn(LogTopic.SUPPRESSION, "rotate uses the in-place teleport fallback on server "
            + server);
        return teleportInPlace;
    }
}
