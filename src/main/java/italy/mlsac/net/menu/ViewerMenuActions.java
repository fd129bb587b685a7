/*
 * Carries out menu reactions for one fixed viewer by forwarding each one to the menu desk, the
 * canvas or the session registry. Menu openers go through the desk with the viewer and, where
 * needed, the viewer's name. Messages, teleports and redraws go through the canvas. Button
 * commands are handed this object so they can call back into dispatch or refused.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;

import java.util.UUID;

/** Carries out the menu reactions for one viewer. */
final class ViewerMenuActions implements MenuActions, ButtonOutcomes {

    private final MenuDesk desk;
    private final MenuSessions sessions;
    private final MenuCanvas canvas;
    private final MessageBook messages;
    private final Logbook log;
    private final UUID viewer;
    private final String viewerName;

    ViewerMenuActions(MenuDesk desk, MenuSessions sessions, MenuCanvas canvas, MessageBook messages,
            Logbook log, UUID viewer, String viewerName) {
        this.desk = desk;
        this.sessions = sessions;
        this.canvas = canvas;
        this.messages = messages;
        this.log = log;
        this.viewer = viewer;
        this.viewerName = viewerName;
    }

    @Override
    public void redraw(MenuFrame frame) {
        canvas.redraw(viewer, frame);
    }

    @Override
    public void close() {
        // The session is hidden before the canvas closes the view.
        sessions.hide(viewer);
        canvas.close(viewer);
    }

    @Override
    public void runButton(ButtonCommand command) {
        // Passes this object to the command, which calls back into the outcome methods here.
        command.deliverTo(this);
    }

    @Override
    public void refused() {
        // Sends the configured menu-unsafe-name text to the viewer instead of running anything.
        canvas.send(viewer, messages.text("menu-unsafe-name"));
    }

    @Override
    public void dispatch(String command) {
        // Runs as console on the next tick.
        canvas.runConsoleNextTick(command);
        // The log line names the pressing viewer, since the command itself runs as console.
        log.info("[Menu] button pressed by " + viewerName + " dispatched: " + command);
    }

    @Override
    public void openChecks(UUID suspect) {
        desk.openChecks(viewer, suspect);
    }

    @Override
    public void openSuspects() {
        // The desk receives the viewer's name along with the id, as it does for kicks, history and
        // profile.
        desk.openSuspects(viewer, viewerName);
    }

    @Override
    public void teleport(UUID suspect) {
        canvas.teleport(viewer, suspect);
    }

    @Override
    public void tell(String coloredMessage) {
        canvas.send(viewer, coloredMessage);
    }

    @Override
    public void openKicks(int page) {
        desk.openKicks(viewer, viewerName, page);
    }

    @Override
    public void openHistory(MenuReaction.OpenHistory request) {
        desk.openHistory(viewer, viewerName, request);
    }

    @Override
    public void openProfile(String player) {
        desk.openProfile(viewer, viewerName, player);
    }
}
