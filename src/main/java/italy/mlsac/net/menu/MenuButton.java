package italy.mlsac.net.menu;

import java.util.List;

/**
 * A placed button as the layout stores it; a missing command becomes empty.
 */
public record MenuButton(int slot, ButtonAction action, String material, String name, List<String> lore,
	String command) {

	public MenuButton {
		lore = List.copyOf(lore);
		// A null command is stored as empty, so command() never returns null.
		command = command == null ? "" : command;
	}
}
