package italy.mlsac.net.menu;

import java.util.List;
import java.util.Optional;
import java.util.TreeSet;

/**
 * One resolved layout: where the list and every button stand. A list slot out
 * of range is dropped, as is a button out of range or on a list slot.
 */
public record MenuBlueprint(String title, int size, List<Integer> listSlots, List<MenuButton> buttons,
	Optional<String> fillerMaterial, String headTitle, List<String> headLoreLines) {

	public MenuBlueprint {
		// The TreeSet sorts and de-duplicates, so with size 54, [5, 3, 5, 60] becomes [3, 5].
		TreeSet<Integer> slots = new TreeSet<>();
		for (int slot : listSlots) {
			if (slot >= 0 && slot < size) {
				slots.add(slot);
			}
		}
		listSlots = List.copyOf(slots);
		List<Integer> list = listSlots;
		// Uses the filtered list, so a dropped out-of-range list slot never blocks a button.
		buttons = buttons.stream()
			.filter(button -> button.slot() >= 0 && button.slot() < size && !list.contains(button.slot()))
			.toList();
		headLoreLines = List.copyOf(headLoreLines);
	}

	/** Where an empty page puts its marker: the middle list slot. */
	public int middleListSlot() {
		// For seven list slots 10 to 16, index 3 gives slot 13. With no list slots and size 54, it
		// gives 27.
		return listSlots.isEmpty() ? size / 2 : listSlots.get(listSlots.size() / 2);
	}

	public int slotsPerSheet() {
		// Never zero, even with no list slots.
		return Math.max(1, listSlots.size());
	}

	public Optional<MenuButton> firstButtonAt(int slot) {
		return buttons.stream().filter(button -> button.slot() == slot).findFirst();
	}
}
