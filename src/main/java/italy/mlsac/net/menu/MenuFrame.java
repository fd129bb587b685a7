package italy.mlsac.net.menu;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/** A fully painted inventory: the title it carries, its size and what stands in each slot. */
public record MenuFrame(String title, int size, Map<Integer, ItemFace> items) {

	public MenuFrame {
		// The TreeMap orders slots ascending, and the copy means later changes to the caller's map
		// do not show here.
		items = Collections.unmodifiableMap(new TreeMap<>(items));
	}

	public Optional<ItemFace> at(int slot) {
		return Optional.ofNullable(items.get(slot));
	}
}
