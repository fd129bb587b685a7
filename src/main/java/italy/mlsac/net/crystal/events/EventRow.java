package italy.mlsac.net.crystal.events;

/**
 * One event row together with the table it belongs to. Cells are typed values or null and are
 * addressed by column name through the table's column order.
 */
public final class EventRow {
	private final EventTable table;
	private final Object[] values;

	EventRow(EventTable table) {
		this.table = table;
		// Cells start as null, which csv() writes as an empty field, so unset columns still keep
		// their position.
		this.values = new Object[table.columns().size()];
	}

	public EventTable table() {
		return table;
	}

	/** Sets a cell by column name; unknown names throw. */
	public EventRow set(String column, Object value) {
		// Unknown column names throw IllegalArgumentException from EventTable.index; nothing is
		// silently dropped here.
		values[table.index(column)] = value;
		return this;
	}

	public Object get(String column) {
		return values[table.index(column)];
	}

	/** Writes the shared timing spine every table starts with. */
	public EventRow stamp(Stamp stamp) {
		set("seq", stamp.seq());
		set("segment_id", stamp.segment());
		set("elapsed_ns", stamp.elapsedNs());
		set("server_tick", stamp.serverTick());
		set("client_tick", stamp.clientTick());
		set("moves", stamp.moves());
		set("phase_ns", stamp.phaseNs());
		set("sent_txn", stamp.sentTxn());
		set("ack_txn", stamp.ackTxn());
		return this;
	}

	/** Renders the row as one CSV line, prefixed with the label. */
	public String csv(int isCheating) {
		// This is only a capacity hint; for example, 10 cells reserve 88 characters.
		StringBuilder out = new StringBuilder(values.length * 8 + 8);
		// The label goes first so the line lines up with EventTable.labelled(), not columns().
		out.append(isCheating);
		for (Object value : values) {
			out.append(',');
			append(out, value);
		}
		return out.toString();
	}

	/** Appends one typed cell; commas and control characters are replaced so they can never break the row. */
	public static void append(StringBuilder out, Object v) {
		// Null appends nothing, leaving an empty field between the surrounding commas.
		if (v == null) {
			return;
		}
		if (v instanceof Boolean b) {
			out.append(b ? '1' : '0');
		} else if (v instanceof Long l) {
			out.append(l.longValue());
		} else if (v instanceof Integer i) {
			out.append(i.intValue());
		} else if (v instanceof Double d) {
			// Whole doubles print as plain integers so the reader infers numbers, not text.
			double x = d;
			if (Double.isFinite(x)) {
				// Below 1e15 a whole double converts to long exactly, so 3.0 prints "3" and 2.5
				// prints "2.5". NaN and infinities print nothing.
				if (x == Math.rint(x) && Math.abs(x) < 1e15) {
					out.append((long) x);
				} else {
					out.append(x);
				}
			}
		} else if (v instanceof Float f) {
			float x = f;
			if (Float.isFinite(x)) {
				// 1e7 stays under the 2^24 range where every whole float is exact, so 2.0f prints
				// "2".
				if (x == Math.rint(x) && Math.abs(x) < 1e7) {
					out.append((long) x);
				} else {
					out.append(x);
				}
			}
		} else if (v instanceof CharSequence s) {
			// This fast path skips the copy when the text holds no comma or control character.
			if (plain(s)) {
				out.append(s);
			} else {
				out.append(clean(s));
			}
		} else {
			out.append(v);
		}
	}

	private static boolean plain(CharSequence s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ',' || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Free text is external input: commas become semicolons and control characters become spaces so
	 * one message can never manufacture columns or rows.
	 */
	public static String clean(CharSequence s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ',') {
				out.append(';');
			} else if (c == '\n' || c == '\r' || c == '\t' || Character.isISOControl(c)) {
				out.append(' ');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
