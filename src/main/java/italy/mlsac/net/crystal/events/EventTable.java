package italy.mlsac.net.crystal.events;

import italy.mlsac.net.crystal.tables.TableRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The row layouts of the event CSV output. The order below is also the on-disk column order. Every
 * table opens with the same timing spine (see {@link #PREFIX}).
 */
public final class EventTable {
	/** Version tag of these layouts. */
	public static final String VERSION = "flare-events-3";
	/** The supervision label column, placed first by {@link #labelled()}. */
	public static final String LABEL_COLUMN = "is_cheating";

	/** The shared timing spine every table starts with: order, clocks, transaction frontier. */
	public static final List<String> PREFIX = List.of("seq", "segment_id", "elapsed_ns", "server_tick",
			"client_tick", "moves", "phase_ns", "sent_txn", "ack_txn");

	// --- client-sent kinds --------------------------------------------------------------------------

	/** Sent actions: block ops, entity use, hotbar selection, slot clicks, flying packets, digging. */
	public static final EventTable ACTIONS = new EventTable("actions", List.of(
			"kind", "cancelled", "hand", "x", "y", "z", "face", "cursor_x", "cursor_y", "cursor_z",
			"inside_block", "border_hit", "sequence", "action", "entity_id", "entity_class",
			"entity_state", "entity_age_ns", "entity_age_ticks", "entity_x", "entity_y", "entity_z",
			"hit_x", "hit_y", "hit_z", "sneaking", "slot", "prev_slot", "button", "mode", "window",
			"state_id", "changed_count", "changed", "carried_class", "carried", "input_flags", "value",
			"use_yaw", "use_pitch", "item_class", "item", "main_class", "off_class", "held_slot",
			"combat"));

	/** What was sent to the client: probes, spawns, blocks, velocities, slots and vitals. */
	public static final EventTable STIMULI = new EventTable("stimuli", List.of(
			"kind", "write_ns", "probe_txn", "probe_id", "probe_extra", "probe_write_ns",
			"pong_ns", "pong_client_tick", "pong_moves", "pong_exact",
			"entity_id", "entity_class", "self", "x", "y", "z",
			"block_old", "block_new", "charges", "key", "power", "vx", "vy", "vz", "value", "value2",
			"slot", "window", "state_id", "item_class", "count", "health", "food", "saturation"));

	// --- server-side kinds --------------------------------------------------------------------------

	/** Server facts: entities, damage, health, items. */
	public static final EventTable SERVER = new EventTable("server", List.of(
			"kind", "cancelled", "entity_id", "entity_type", "entity_self", "other_id", "other_type",
			"other_self", "cause", "amount", "final_amount", "health", "absorption", "x", "y", "z",
			"key", "value", "hand", "item_class", "item", "slot"));

	// --- state snapshots ----------------------------------------------------------------------------

	/** World facts around an action: eye, rotations, block rays, held items and nearest players. */
	public static final EventTable CONTEXT = new EventTable("context", contextColumns());

	/** Transport transactions: when written, when answered and the round trip. */
	public static final EventTable PINGS = new EventTable("pings", List.of(
			"txn", "ping_id", "reason", "written_ns", "pong_ns", "rtt_ns", "pong_client_tick",
			"pong_moves", "answered"));

	/** Players: pose, vitals and the latest server-seen position. */
	public static final EventTable PLAYERS = new EventTable("players", List.of(
			"entity_id", "self", "x", "y", "z", "width", "height", "eye_height", "sneaking", "sprinting",
			"riding", "game_mode", "alive", "dist",
			"seen_valid", "seen_x", "seen_y", "seen_z", "health", "absorption"));

	// --- run markers --------------------------------------------------------------------------------

	/** Operator marks and automation markers; free text. */
	public static final EventTable MARKERS = new EventTable("markers",
			List.of("source", "text", "operator"));

	// --- capture diagnostics ------------------------------------------------------------------------

	/** Movement packets: rotation, position and ground flag. */
	public static final EventTable MOVES = new EventTable("moves", List.of(
			"kind", "has_rot", "has_pos", "yaw", "pitch", "x", "y", "z", "on_ground", "cancelled"));

	/** Transaction echoes. */
	public static final EventTable PONGS = new EventTable("pongs",
			List.of("txn", "ping_id", "closed"));

	/** Every table, in registration order. */
	public static final List<EventTable> ALL = List.of(ACTIONS, STIMULI, SERVER, CONTEXT, PINGS,
			PLAYERS, MARKERS, MOVES, PONGS);

	private final String name;
	private final List<String> columns;
	private final Map<String, Integer> index = new HashMap<>();

	private EventTable(String name, List<String> own) {
		this.name = name;
		// The constructor reads PREFIX during static initialisation, so PREFIX must stay declared
		// above every table constant.
		List<String> all = new ArrayList<>(PREFIX.size() + own.size());
		all.addAll(PREFIX);
		all.addAll(own);
		// The immutable copy lets columns() hand the list out directly.
		columns = List.copyOf(all);
		for (int i = 0; i < columns.size(); i++) {
			// A repeated name, whether in the spine or the table's own list, throws while the
			// class initialises. That makes every table unusable, not only the faulty one.
			if (index.put(columns.get(i), i) != null) {
				throw new IllegalArgumentException("duplicate column " + columns.get(i) + " in " + name);
			}
		}
	}

	/** The context snapshot: referenced action, eye and rotations, three block rays, the server-held
	 *  items and the two nearest players as offsets. */
	private static List<String> contextColumns() {
		// Own columns are 28 here, plus 3 rays × 7, plus 6, plus 2 players × 11, giving 77. With
		// the 9-column spine the row has 86 cells.
		List<String> c = new ArrayList<>(List.of(
				// the action this snapshot refers to
				"ref_seq", "ref_kind", "ref_elapsed_ns",
				"world_valid", "eye_x", "eye_y", "eye_z", "eye_height", "reach_block", "reach_entity",
				"yaw_prev", "pitch_prev", "yaw_pre", "pitch_pre", "yaw_post", "pitch_post",
				"post_source", "target_x", "target_y", "target_z", "target_dist", "face_visible",
				"wall_blocks", "through_wall", "block_class", "block_charges", "block_key",
				"fill_class"));
		// Per-ray block geometry for the prev/pre/post rotations: hit flag, hit block position, face,
		// distance, and distance to the nearest box.
		for (String ray : new String[] {"prev", "pre", "post"}) {
			// The loop order fixes the on-disk order: all "prev_" columns, then "pre_", then
			// "post_".
			c.add(ray + "_hit");
			c.add(ray + "_block_x");
			c.add(ray + "_block_y");
			c.add(ray + "_block_z");
			c.add(ray + "_block_face");
			c.add(ray + "_block_dist");
			c.add(ray + "_box_dist");
		}
		// The server-held selected item frame.
		c.addAll(List.of("server_slot", "server_main_class", "server_main_item", "server_off_class",
				"server_off_item", "enemies"));
		// Two nearest players as relative offsets and box sizes.
		for (String e : new String[] {"e1", "e2"}) {
			for (String f : new String[] {"id", "dx", "dy", "dz", "dist", "box_dist", "width", "height",
					"seen_dx", "seen_dy", "seen_dz"}) {
				// This yields "e1_id" through "e1_seen_dz", then the same eleven for "e2".
				c.add(e + "_" + f);
			}
		}
		return c;
	}

	public String name() {
		return name;
	}

	/** Stable column names in on-disk order. */
	public List<String> columns() {
		return columns;
	}

	/** The columns with the supervision label first. */
	public List<String> labelled() {
		// A fresh list is built on each call. The label at index 0 shifts every column one place
		// right of columns(), matching csv().
		List<String> labelled = new ArrayList<>(columns.size() + 1);
		labelled.add(LABEL_COLUMN);
		labelled.addAll(columns);
		return labelled;
	}

	/** The position of a column; an unknown name is a programming error, not a data error. */
	int index(String column) {
		Integer i = index.get(column);
		if (i == null) {
			throw new IllegalArgumentException("unknown column " + column + " in " + name);
		}
		return i;
	}

	public boolean has(String column) {
		return index.containsKey(column);
	}

	/** A blank row. */
	public EventRow row() {
		return new EventRow(this);
	}

	/**
	 * Builds a row from named string cells. Unknown columns and null or empty cells are skipped.
	 */
	public EventRow parse(Map<String, String> cells) {
		EventRow row = new EventRow(this);
		for (var cell : cells.entrySet()) {
			Integer i = index.get(cell.getKey());
			// Unknown keys are checked here because set() would throw for them. Empty strings are
			// skipped, but they would render the same as null anyway.
			if (i == null || cell.getValue() == null || cell.getValue().isEmpty()) {
				continue;
			}
			// Values stay strings, not typed numbers. On output they take the CharSequence path,
			// so commas and control characters are still replaced.
			row.set(cell.getKey(), cell.getValue());
		}
		return row;
	}

	/** The table with the given name, or {@code null}. */
	public static EventTable byName(String name) {
		// This is a linear scan over ALL. ALL is declared after every table constant, otherwise it
		// would hold nulls.
		for (EventTable table : ALL) {
			if (table.name.equals(name)) {
				return table;
			}
		}
		return null;
	}

	/** Registers every table's labelled layout. */
	public static void registerAll(TableRegistry registry) {
		for (EventTable table : ALL) {
			// The registry receives the labelled layout, so "is_cheating" is always column 0.
			registry.register(table.name, table.labelled());
		}
	}

	/** Table name to labelled columns, in table order. */
	public static Map<String, Object> describeColumns() {
		// LinkedHashMap keeps the ALL order in the description.
		Map<String, Object> out = new LinkedHashMap<>();
		for (EventTable table : ALL) {
			out.put(table.name, table.labelled());
		}
		return out;
	}
}
