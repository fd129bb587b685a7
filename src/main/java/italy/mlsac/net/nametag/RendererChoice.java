package italy.mlsac.net.nametag;

import java.util.Optional;

/**
 * Which rendering form draws a tag on a given host, for a given viewer.
 *
 * <p>Text displays are used when both the server and the viewer support them;
 * armor stands are the fallback.
 */
public final class RendererChoice {

    private final GameRelease server;
    private final OverheadTagPainter textDisplays;
    private final OverheadTagPainter armorStands;

    /**
     * The renderers available on a server.
     *
     * @param server the version the server itself speaks
     */
    public RendererChoice(final GameRelease server) {
        this.server = server;
        this.textDisplays = new TextDisplayRenderer(server);
        this.armorStands = new ArmorStandRenderer(server);
    }

    /**
     * The renderer drawing for a viewer on this host.
     *
     * @param client the viewer's version, or empty when unknown
     * @return text displays when both ends support them, otherwise armor stands
     */
    public OverheadTagPainter forViewer(final Optional<GameRelease> client) {
        // An unknown client version counts as supporting text displays, leaving the decision to
        // the server's version alone.
        final var clientSupports = client.map(release -> release.atLeast(GameRelease.TEXT_DISPLAYS)).orElse(true);
        return server.atLeast(GameRelease.TEXT_DISPLAYS) && clientSupports ? textDisplays : armorStands;
    }

    /**
     * The drawing to use, from what the configuration asked.
     *
     * <p>{@code AUTO} follows {@link #forViewer}; {@code DISPLAY} falls back to
     * a stand when the server cannot spawn text displays.
     *
     * @param requested the configured drawing
     * @param client    the viewer's version, or empty when unknown
     * @return the resolved drawing
     */
    public TagDrawing resolve(final TagDrawing requested, final Optional<GameRelease> client) {
        return switch (requested) {
            case STAND -> TagDrawing.STAND;
            // This ignores the client. A viewer older than TEXT_DISPLAYS still gets DISPLAY
            // whenever the server supports it.
            case DISPLAY -> server.atLeast(GameRelease.TEXT_DISPLAYS) ? TagDrawing.DISPLAY : TagDrawing.STAND;
            // This is an identity comparison, which holds because forViewer only ever returns one
            // of the two fields.
            case AUTO -> forViewer(client) == textDisplays ? TagDrawing.DISPLAY : TagDrawing.STAND;
        };
    }

    /**
     * The renderer for an already resolved drawing.
     *
     * @param drawing the resolved drawing
     * @return that drawing's renderer
     */
    public OverheadTagPainter painter(final TagDrawing drawing) {
        // Anything but DISPLAY, including an unresolved AUTO, draws with armor stands, so resolve
        // first.
        return drawing == TagDrawing.DISPLAY ? textDisplays : armorStands;
    }
}
