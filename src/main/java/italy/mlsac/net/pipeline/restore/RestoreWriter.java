/*
 * Writes one finished buffer to its own directory: four CSV tables and a session.json summary.
 * write builds a directory name from the label, the sanitized nick, the start time and the session
 * key. It then turns each ring into string rows led by the label's class value, and stores the
 * files in order. The first I/O failure stops the write and propagates to the caller. samples.csv
 * and attacks.csv get only a header line; ticks.csv and hits.csv hold the rows.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.detection.RestoreAnswer;
import italy.mlsac.net.detection.RestoreLabel;
import italy.mlsac.net.detection.RestoreOutcome;
import italy.mlsac.net.detection.RestoreRequest;
import italy.mlsac.net.pipeline.environment.DataFolder;
import italy.mlsac.net.pipeline.environment.PlatformText;
import italy.mlsac.net.pipeline.environment.PlayerConnections;
import italy.mlsac.net.pipeline.environment.UuidPurpose;
import italy.mlsac.net.pipeline.environment.UuidSource;
import italy.mlsac.net.pipeline.environment.WallClock;
import italy.mlsac.net.pipeline.environment.WallPurpose;
import italy.mlsac.net.pipeline.history.PlayerNameSanitizer;
import italy.mlsac.net.pipeline.tables.CompactLine;
import italy.mlsac.net.pipeline.tables.CsvText;
import italy.mlsac.net.pipeline.tables.SessionFacts;
import italy.mlsac.net.pipeline.tables.SessionNote;
import italy.mlsac.net.pipeline.tables.SessionSheet;
import italy.mlsac.net.pipeline.tables.TableColumns;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class RestoreWriter {
    static final String ROOT = "data/restore/";
    /**
     * Pattern for the server-local time written as saved_at_server.
     */
    static final String SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final DataFolder folder;
    private final PlatformText platform;
    private final WallClock wallClock;
    private final UuidSource uuids;
    private final PlayerConnections connections;

    RestoreWriter(
            DataFolder folder,
            PlatformText platform,
            WallClock wallClock,
            UuidSource uuids,
            PlayerConnections connections
    ) {
        this.folder = folder;
        this.platform = platform;
        this.wallClock = wallClock;
        this.uuids = uuids;
        this.connections = connections;
    }

    RestoreAnswer write(RestoreContent content, RestoreRequest request) throws IOException {
        RestoreLabel label = request.label();
        // The nick is looked up by player UUID when writing, not when the buffer started.
        String nick = connections.name(content.player());
        // Shape: ROOT, label id, then spelling_nick_epochMillis_sessionKey. The session key
        // differs per buffer.
        String directory = ROOT + label.id() + "/" + label.spelling()
                + "_" + PlayerNameSanitizer.sanitise(nick) + "_" + content.beganAt().toEpochMilli()
                + "_" + content.sessionKey();
        // An existing directory gets a _retry_ suffix with a fresh UUID instead of being written
        // into.
        if (folder.exists(directory)) {
            directory = directory + "_retry_" + uuids.next(UuidPurpose.RESTORE_RETRY);
        }
        // One separator, taken from the platform port, is used for every CSV table.
        String separator = platform.lineSeparator();
        List<List<String>> ticks = tickLines(label.classValue(), content.ticks());
        // When the tick ring has dropped rows, hits older than its oldest kept tick are left out,
        // so hits.csv does not reach back before ticks.csv.
        List<List<String>> hits = hitLines(label.classValue(), content.hits(), content.firstKeptTickStamp());

        // These two tables carry their full header and no rows.
        store(directory + "/samples.csv", CsvText.render(
                "is_cheating,delta_yaw,delta_pitch,accel_yaw,accel_pitch,angle_to_target,aim_alignment,target_angular_velocity,aim_lead,ticks_since_attack,speed_xz,fall_distance,dt_ms,jerk_yaw,jerk_pitch,gcd_error_yaw,gcd_error_pitch,abs_delta_yaw,abs_delta_pitch,smooth_yaw,smooth_pitch,speed_yaw,speed_pitch,total_speed,std_yaw,std_pitch,dir_changes_yaw,dir_changes_pitch,snap_ratio_yaw,snap_ratio_pitch,constancy_yaw,constancy_pitch,avg_aim_angle,pitch_abs,aim_lead_pitch,ray_hit,hitbox_margin_degrees,target_time_since_acquired_ms,target_switch_count,overshoot_count,lock_fraction,target_speed_xz,target_yaw_rate,target_pitch_rate,time_in_aim_ms,attack_cooldown,tick_index,segment_id,server_tick,elapsed_ns,target_valid,target_distance,target_id,target_uuid,target_source,target_changed,rotation_valid,angular_velocity_valid,context_valid,self_snapshot_age_ms,target_snapshot_age_ms,yaw,pitch,position_x,position_y,position_z,target_x,target_y,target_z,target_height,target_width,rotation_changed,position_changed,packet_cancelled,attack_count,ms_since_attack",
                List.of(), separator));
        store(directory + "/attacks.csv", CsvText.render(
                "is_cheating,elapsed_ns,server_tick,segment_id,attacked_entity_id,packet_cancelled,attack_interval_ms,rotation_age_ms,yaw,pitch,target_valid,target_uuid,angle_to_target,aim_alignment,aim_lead,aim_lead_pitch,target_distance,target_snapshot_age_ms,ray_hit,hitbox_margin_degrees,time_in_aim_ms,attack_cooldown",
                List.of(), separator));
        // Each row is the class value followed by the ring's replayed fields under the table's
        // shared header.
        store(directory + "/ticks.csv", CsvText.render(TableColumns.TICK_HEADER, ticks, separator));
        store(directory + "/hits.csv", CsvText.render(TableColumns.CLICK_HEADER, hits, separator));

        // The local stamp below is a separate read from the wall clock with the same purpose.
        Instant savedAt = wallClock.instant(WallPurpose.RESTORE_SAVED);
        // restore_window names the tick ring's capacity, not its row count, so the note shows the
        // window size even when fewer rows were kept.
        List<SessionNote> notes = List.of(
                new SessionNote("restored_by", request.staffName()),
                new SessionNote("restore_kind", label.id()),
                new SessionNote("restore_window", "newest " + content.ticks().capacity() + " kept tick rows"),
                new SessionNote(
                        "saved_at_server",
                        wallClock.localStamp(WallPurpose.RESTORE_SAVED, SERVER_TIME_PATTERN)
                )
        );
        // The row counts are those actually rendered, so hits filtered out above are not counted.
        store(directory + "/session.json", SessionSheet.render(new SessionFacts(
                connections.clientLabel(content.player()),
                content.sessionKey(),
                content.player(),
                nick,
                label.spelling(),
                "restore_" + label.id(),
                notes,
                content.beganAt(),
                savedAt,
                0,
                0,
                ticks.size(),
                hits.size()
        )));
        // Reports the same counts and the final directory, including any retry suffix.
        return new RestoreAnswer(RestoreOutcome.SAVED, ticks.size(), hits.size(), directory);
    }

    /**
     * Replays positions 0 to size minus 1 in ring order, one line per row, each started with the
     * label.
     */
    static List<List<String>> tickLines(int label, RowRing ring) {
        List<List<String>> lines = new ArrayList<>(ring.size());
        for (int position = 0; position < ring.size(); position++) {
            CompactLine line = new CompactLine().integer(label);
            ring.replay(position, line);
            lines.add(line.fields());
        }
        return lines;
    }

    static List<List<String>> hitLines(int label, RowRing ring, long firstTickStamp) {
        List<List<String>> lines = new ArrayList<>(ring.size());
        for (int position = 0; position < ring.size(); position++) {
            // The stamp is the one committed in KeptRing.settle. A hit stamped exactly at the
            // first kept tick is kept.
            if (ring.stampAt(position) >= firstTickStamp) {
                CompactLine line = new CompactLine().integer(label);
                ring.replay(position, line);
                lines.add(line.fields());
            }
        }
        return lines;
    }

    private void store(String path, String text) throws IOException {
        // Text is always encoded as UTF-8 before the folder port writes it.
        folder.write(path, text.getBytes(StandardCharsets.UTF_8));
    }
}
