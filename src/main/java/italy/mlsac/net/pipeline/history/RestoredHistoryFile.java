package italy.mlsac.net.pipeline.history;

import italy.mlsac.net.pipeline.environment.DataFolder;
import italy.mlsac.net.pipeline.environment.PlatformText;
import italy.mlsac.net.pipeline.environment.WallClock;
import italy.mlsac.net.pipeline.environment.WallPurpose;
import italy.mlsac.net.pipeline.legacy.LegacyDelta;
import italy.mlsac.net.pipeline.numeric.SixDigitNumberText;

import java.io.IOException;
import java.util.List;
import java.util.StringJoiner;

/**
 * Writes a player's buffered history out in the legacy {@code restored_data/} format.
 * <p>
 * The file is a CSV whose header is the nine legacy feature columns:
 * {@code is_cheating, delta_yaw, delta_pitch, accel_yaw, accel_pitch, jerk_yaw, jerk_pitch,
 * gcd_error_yaw, gcd_error_pitch}. Each row carries the {@code 0} class followed by that
 * record's six-digit-scale values.
 */
public final class RestoredHistoryFile {

    /** The destination folder, relative to the data root. */
    private static final String FOLDER = "restored_data/";

    /** Local-time pattern for the filename's suffix. */
    private static final String STAMP_PATTERN = "yyyyMMdd_HHmmss";

    /** The CSV class column — always {@code 0}. */
    private static final String UNLABELED_CLASS = "0";

    /** The header row's column names. */
    private static final String HEADER =
            "is_cheating,delta_yaw,delta_pitch,accel_yaw,accel_pitch,jerk_yaw,jerk_pitch,"
                    + "gcd_error_yaw,gcd_error_pitch";

    private final DataFolder folder;
    private final PlatformText platform;
    private final WallClock wallClock;

    /**
     * @param folder    the data root
     * @param platform  the platform's line separator and default charset
     * @param wallClock the wall clock; supplies the filename's local timestamp
     */
    public RestoredHistoryFile(final DataFolder folder, final PlatformText platform,
                               final WallClock wallClock) {
        this.folder = folder;
        this.platform = platform;
        this.wallClock = wallClock;
    }

    /**
     * Writes {@code history} to {@code restored_data/<sanitised-name>_<localtime>.csv}.
     * <p>
     * Nothing is written when {@code history} is empty — a restore with no buffered
     * records yields no file rather than a header-only one.
     *
     * @param playerNick the player's nick, sanitised into the filename
     * @param history    the buffered records to write
     * @return {@code true} when a file was written; {@code false} when there was nothing to write
     * @throws IOException when the file cannot be written
     */
    public boolean write(final String playerNick, final List<LegacyDelta> history) throws IOException {
        // Returning before anything is built means an empty history creates no file at all, not a
        // header-only CSV.
        if (history.isEmpty()) {
            return false;
        }
        String separator = platform.lineSeparator();
        // The separator is also the suffix, so every line ends with the platform separator,
        // including the last. For example, two records give three terminated lines: the header and
        // two rows.
        StringJoiner joiner = new StringJoiner(separator, "", separator).add(HEADER);
        history
            .stream()
            .map(RestoredHistoryFile::csvRow)
            .forEach(joiner::add);
        // The name is the sanitised nick, an underscore and a yyyyMMdd_HHmmss local stamp. Two
        // restores for one player in the same second therefore target the same path.
        String filename =
                PlayerNameSanitizer.sanitise(playerNick) +
                        '_' +
                        wallClock.localStamp(WallPurpose.RESTORE_STAMP, STAMP_PATTERN) +
                        ".csv";
        // The text is encoded in the platform's default charset, so the file's encoding depends on
        // where it runs.
        folder.write(FOLDER + filename, joiner.toString().getBytes(platform.defaultCharset()));
        return true;
    }

    /** One legacy CSV row: the unlabelled class followed by the record's six-digit-scale values. */
    private static String csvRow(LegacyDelta record) {
        StringJoiner row = new StringJoiner(",").add(UNLABELED_CLASS);
        // A row has one column per value in record.values() after the class column. It only lines
        // up with the nine-column header when there are eight values.
        for (float value : record.values()) {
            row.add(SixDigitNumberText.of(value));
        }
        return row.toString();
    }
}
