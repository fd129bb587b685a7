package italy.mlsac.net.menu;

import java.util.UUID;

/**
 * What a click means, carried out against {@link MenuActions} by {@link #carryOut}.
 */
public sealed interface MenuReaction {

	/**
	 * This is the only way a reaction reaches the world. Being sealed, every reaction kind is
	 * declared in this file.
	 */
	void carryOut(MenuActions actions);

	/** Nothing happens. */
	record Nothing() implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			// asks nothing of the world
		}
	}

	/** The inventory has changed; paint this instead. */
	record Redraw(MenuFrame frame) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.redraw(frame);
		}
	}

	/** Close the inventory. */
	record Close() implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.close();
		}
	}

	/** Close the inventory, then run a button's command. */
	record CloseAndRun(ButtonCommand command) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			// The inventory is closed before the command runs, so the command never acts on an
			// open menu.
			actions.close();
			actions.runButton(command);
		}
	}

	/** Open the checks breakdown for this suspect. */
	record OpenChecks(UUID suspect) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.openChecks(suspect);
		}
	}

	/** Go back to the suspect board. */
	record OpenSuspects() implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.openSuspects();
		}
	}

	/** Close the inventory and teleport the viewer to this suspect. */
	record CloseAndTeleport(UUID suspect) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			// The inventory closes first, so the viewer does not arrive still holding the menu.
			actions.close();
			actions.teleport(suspect);
		}
	}

	/** Send one already-coloured chat line. */
	record Tell(String coloredMessage) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.tell(coloredMessage);
		}
	}

	/** Open the kick roster on this page. */
	record OpenKicks(int page) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.openKicks(page);
		}
	}

	/**
	 * Open one player's dossier on a page; {@code back} is the reaction that
	 * returns to where the click started.
	 */
	record OpenHistory(String player, int page, boolean withSuppressions, MenuReaction back) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			// The whole record is handed over, so the page, the suppression flag and the back
			// target travel together.
			actions.openHistory(this);
		}

		/** The same dossier on another page, with the same back target. */
		MenuReaction.OpenHistory turnedTo(int target) {
			// Only the page changes, so back still returns to where the dossier was first entered.
			return new MenuReaction.OpenHistory(player, target, withSuppressions, back);
		}
	}

	/** Open the profile of one player. */
	record OpenProfile(String player) implements MenuReaction {

		@Override
		public void carryOut(MenuActions actions) {
			actions.openProfile(player);
		}
	}
}
