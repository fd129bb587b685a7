package italy.mlsac.net.menu;

import java.util.List;
import java.util.Optional;

/**
 * One menu's saved layout; an empty optional field was never set.
 */
public record PresetMenu(Optional<String> title, int rows, boolean fillerEnabled,
	Optional<String> fillerMaterial, List<Integer> list, Optional<String> headTitle,
	Optional<List<String>> headLoreLines, List<MenuButton> buttons) {

	public PresetMenu {
		list = List.copyOf(list);
		// Copies the list inside, and an unset lore stays empty rather than becoming an empty
		// list.
		headLoreLines = headLoreLines.map(List::copyOf);
		buttons = List.copyOf(buttons);
	}
}
