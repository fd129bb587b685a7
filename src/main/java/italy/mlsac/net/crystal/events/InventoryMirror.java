package italy.mlsac.net.crystal.events;

import java.util.Arrays;

/**
 * Mirror of the observed player's inventory in the 46-slot window layout: 5-8 armour, 9-35 main,
 * 36-44 hotbar, 45 offhand. A count of -1 marks a slot not yet recorded.
 */
public final class InventoryMirror {
	public static final int SLOTS = 46;
	public static final int HOTBAR_FIRST = 36;
	public static final int OFFHAND = 45;

	private final String[] keys = new String[SLOTS];
	private final int[] counts = new int[SLOTS];
	private int selected = -1;
	private String carried;

	public InventoryMirror() {
		// -1 separates a slot never recorded from a recorded empty slot. PlayerFacts reports an
		// empty slot with count 0.
		Arrays.fill(counts, -1);
	}

	/** A player-inventory index mapped to the window slot layout; -1 for indices with no slot. */
	public static int fromInventoryIndex(int index) {
		if (index >= 0 && index <= 8) {
			// Hotbar index 3 maps to window slot 39.
			return HOTBAR_FIRST + index;
		}
		if (index >= 9 && index <= 35) {
			return index;
		}
		if (index >= 36 && index <= 39) {
			// Index 36 maps to 8 and index 39 maps to 5.
			return 8 - (index - 36); // armour indices reversed into 5-8
		}
		if (index == 40) {
			return OFFHAND;
		}
		return -1;
	}

	/** Records one slot; out-of-range slots are ignored. */
	public void set(int slot, String key, int count) {
		if (slot < 0 || slot >= SLOTS) {
			return;
		}
		// Keys are normalised on write, so every reader sees one form. A null key stays null.
		keys[slot] = key == null ? null : Codes.normalize(key);
		counts[slot] = count;
	}

	public String key(int slot) {
		return slot >= 0 && slot < SLOTS ? keys[slot] : null;
	}

	public int itemClass(int slot) {
		String key = key(slot);
		return key == null ? -1 : Codes.item(key);
	}

	public int count(int slot) {
		return slot >= 0 && slot < SLOTS ? counts[slot] : -1;
	}

	/** Selects hotbar slot 0-8; anything else clears the selection. */
	public void select(int slot) {
		// This stores the hotbar index 0-8, not the window slot; mainSlot() turns 2 into 38.
		this.selected = slot >= 0 && slot <= 8 ? slot : -1;
	}

	public int selected() {
		return selected;
	}

	/** The selected hotbar slot in the mirror's layout; -1 when nothing is selected. */
	public int mainSlot() {
		return selected < 0 ? -1 : HOTBAR_FIRST + selected;
	}

	public String mainKey() {
		return key(mainSlot());
	}

	public int mainClass() {
		return itemClass(mainSlot());
	}

	public String offKey() {
		return key(OFFHAND);
	}

	public int offClass() {
		return itemClass(OFFHAND);
	}

	/** Hand 1 is the offhand, anything else the main hand. */
	public String handKey(int hand) {
		// Hand 0 and any value other than 1 both read the main hand.
		return hand == 1 ? offKey() : mainKey();
	}

	public int handClass(int hand) {
		String key = handKey(hand);
		return key == null ? -1 : Codes.item(key);
	}

	/** Swaps the main-hand and offhand stacks; does nothing without a selection. */
	public void swapHands() {
		int main = mainSlot();
		if (main < 0) {
			return;
		}
		// Counts swap along with keys, so an unrecorded -1 moves with its stack.
		String k = keys[main];
		int c = counts[main];
		keys[main] = keys[OFFHAND];
		counts[main] = counts[OFFHAND];
		keys[OFFHAND] = k;
		counts[OFFHAND] = c;
	}

	/** Records the stack held on the cursor. */
	public void carried(String key) {
		carried = key == null ? null : Codes.normalize(key);
	}

	public String carried() {
		return carried;
	}
}
