package italy.mlsac.net.menu;

import italy.mlsac.net.config.staff.DossierSettings;
import italy.mlsac.net.dossier.DossierDesk;
import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Opens the staff menus for viewers and routes their clicks.
 */
public final class MenuDesk {

	/**
	 * fillSuspects writes this same key out literally, so both must stay in step.
	 */
	private static final String OFFLINE_KEY = "suspects-player-offline";

	/**
	 * Sent instead of the roster when the dossier settings turn kicks off.
	 */
	private static final String KICKS_OFF_KEY = "menu-kicks-disabled";

	/** Shown when a dossier is asked for a name that is not a name. */
	private static final String INVALID_NAME_KEY = "menu-invalid-player";

	private final BlueprintSource blueprints;
	private final Supplier<MenuLayouts> layouts;
	private final FramePainter painter;
	private final MenuCanvas canvas;
	private final MessageBook messages;
	private final Logbook log;
	/**
	 * Passed into DossierPages, so every menu of this desk records its screen in one place.
	 */
	private final MenuSessions sessions = new MenuSessions();
	private final DossierPages dossierPages;

	public MenuDesk(BlueprintSource blueprints, Supplier<MenuLayouts> layouts, FramePainter painter, MenuCanvas canvas,
		MessageBook messages, Logbook log, DossierDesk dossiers, Supplier<DossierSettings> dossierSettings,
		DossierTimes times) {
		this.blueprints = blueprints;
		this.layouts = layouts;
		this.painter = painter;
		this.canvas = canvas;
		this.messages = messages;
		this.log = log;
		this.dossierPages = new DossierPages(dossiers, blueprints, layouts, dossierSettings, painter, canvas, sessions,
			times, log);
	}

	/** Opens the suspect board; the live rows are filled in afterwards. */
	public void openSuspects(UUID viewer, String viewerName) {
		MenuBlueprint blueprint = blueprints.suspects(layouts.get().suspects());
		// A loading board is shown first; the ticket keeps an older fill from
		// painting over a newer open.
		sessions.hide(viewer);
		canvas.open(viewer, SuspectBoard.loading(blueprint, painter, blueprints.loadingName()));
		// A newer ticket replaces an older one, so the older pending fill fails finishLoading and
		// paints nothing.
		long ticket = sessions.awaitRender(viewer);
		// The rows are filled on the viewer's thread.
		canvas.onViewerThread(viewer, () -> fillSuspects(viewer, viewerName, blueprint, ticket));
	}

	/** Opens the checks breakdown for one suspect. */
	public void openChecks(UUID viewer, UUID suspect) {
		// Crystal texts are only passed when a crystal module is present.
		Optional<CrystalSheetTexts> crystal = canvas.crystal().module()
			.map(module -> blueprints.crystalTexts());
		// An unknown suspect opens nothing, and the viewer keeps whatever session they had.
		canvas.suspect(suspect)
			.map(row -> new ChecksMenu(blueprints.checks(layouts.get().checks()), painter, row,
				blueprints.emptyChecksName(), crystal))
			.ifPresent(menu -> {
				sessions.show(viewer, menu);
				canvas.open(viewer, menu.render());
			});
	}

	/** Opens the kick roster on the given page, unless kicks are disabled. */
	public void openKicks(UUID viewer, String viewerName, int page) {
		if (!dossierPages.kicksEnabled()) {
			canvas.send(viewer, messages.prefixed(KICKS_OFF_KEY));
			return;
		}
		dossierPages.openKicks(viewer, viewerName, page);
	}

	/** Opens one player's dossier, with where the click started as the back. */
	public void openHistory(UUID viewer, String viewerName, MenuReaction.OpenHistory request) {
		// Checked before any dossier lookup. An invalid name only gets a message, and the current
		// screen stays.
		if (!DossierPages.validName(request.player())) {
			canvas.send(viewer, messages.prefixed(INVALID_NAME_KEY));
			return;
		}
		dossierPages.openHistory(viewer, request);
	}

	/** Opens one player's profile. */
	public void openProfile(UUID viewer, String viewerName, String player) {
		if (!DossierPages.validName(player)) {
			canvas.send(viewer, messages.prefixed(INVALID_NAME_KEY));
			return;
		}
		dossierPages.openProfile(viewer, player);
	}

	/**
	 * Reads one click into whatever the viewer has open; a viewer without a
	 * screen clicks nothing.
	 */
	public void clicked(UUID viewer, String viewerName, int slot, ClickKind click) {
		// A fresh action set bound to this viewer is built per click, so a reaction only ever
		// touches the clicker.
		sessions.showing(viewer).ifPresent(menu -> menu.click(slot, click)
			.carryOut(new ViewerMenuActions(this, sessions, canvas, messages, log, viewer, viewerName)));
	}

	/** Whether the viewer has a menu of this desk's open or still loading. */
	public boolean owns(UUID viewer) {
		return sessions.involves(viewer);
	}

	/** Drops the viewer's screen and any loading ticket. */
	public void forget(UUID viewer) {
		sessions.drop(viewer);
	}

	private void fillSuspects(UUID viewer, String viewerName, MenuBlueprint blueprint, long ticket) {
		// This is false once the viewer was forgotten or opened the board again. Then nothing is
		// shown or redrawn.
		if (!sessions.finishLoading(viewer, ticket)) {
			return;
		}
		Optional<CrystalModule> crystal = canvas.crystal().module();
		SuspectBoard board = new SuspectBoard(blueprint, painter, viewerName, canvas.onlineSuspects(),
			SuspectPresence.of(canvas::online, messages.text("suspects-player-offline")),
			dossierPages.kicksEnabled(), blueprints.crystalTexts(), crystal);
		sessions.show(viewer, board);
		// This is a redraw, not an open, because the loading board's inventory is already up.
		canvas.redraw(viewer, board.render());
	}
}
