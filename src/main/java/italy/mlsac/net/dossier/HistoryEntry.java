/*
 * One row of a player's history, tagged with the kind punish, suppression or detection. The action
 * list is copied into an immutable list when the record is built.
 */
package italy.mlsac.net.dossier;

import java.util.List;

public record HistoryEntry(String kind, long at, String action, String model, double probability, String trigger,
        int level, double buffer, List<String> actions) {

	public static final String PUNISH = "punish";

	public static final String SUPPRESSION = "suppression";

	public static final String DETECTION = "detection";

	public HistoryEntry {
		actions = List.copyOf(actions);
	}
}
