package italy.mlsac.net.menu;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * One suspects board entry with the crystal reading attached.
 *
 * @param player
 *            the suspect
 * @param name
 *            the name shown on the head
 * @param average
 *            the average score
 * @param lastScores
 *            the recorded scores
 * @param crystal
 *            the crystal reading, or nothing
 */
public record SuspectRow(UUID player, String name, double average, List<Double> lastScores,
        Optional<CrystalState> crystal) {

    public SuspectRow {
        // The list is copied immutably, so lastTen's view cannot shift. A null list or null
        // element throws here.
        lastScores = List.copyOf(lastScores);
        // A null reading is normalised, so later code never meets a null Optional.
        crystal = crystal == null ? Optional.empty() : crystal;
    }

    /** A row with no crystal reading behind it. */
    public SuspectRow(UUID player, String name, double average, List<Double> lastScores) {
        this(player, name, average, lastScores, Optional.empty());
    }

    /** The last scores of the list, ten at most. */
    public List<Double> lastTen() {
        // With 14 scores this returns indices 4 to 13. With fewer than ten it returns all of them.
        return lastScores.subList(Math.max(0, lastScores.size() - 10), lastScores.size());
    }

    /** Whether the row belongs on the crystal board: it has scores or a crystal reading. */
    public boolean watched() {
        return !lastScores.isEmpty() || crystal.isPresent();
    }

    /** The ordering weight: the larger of the average and the latest crystal score. */
    public double rank() {
        // Without a reading the crystal part counts as 0.0. An average of 0.4 with a crystal score
        // of 0.7 ranks at 0.7.
        return Math.max(average, crystal.map(CrystalState::latestScore).orElse(0.0));
    }
}
