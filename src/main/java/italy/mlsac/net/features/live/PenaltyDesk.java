/*
 * Implements four penalty-side interfaces on top of shared collaborators. Console commands and
 * kicks are queued on the scheduler rather than run on the calling thread. A kick also checks
 * again, when its task runs, that the player is still online. Punish and alert events are copied
 * field by field into backend request objects.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.backend.BackendGateway;
import italy.mlsac.net.backend.request.AlertReport;
import italy.mlsac.net.backend.request.PunishReport;
import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.player.NoticeBoard;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.punishment.PenaltyClock;
import italy.mlsac.net.punishment.PenaltyServer;
import italy.mlsac.net.punishment.PunishEvent;
import italy.mlsac.net.punishment.StaffNotices;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.scoring.AlertEvent;
import italy.mlsac.net.scoring.DetectionReports;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

/**
 * The penalty side's outward touches behind one seam. Console dispatch lands next tick on the main
 * lane, player lookups go through the {@link PlayerDirectory}, punish and alert reports go through
 * the backend, and the wall-clock read and the local-time stamp both route through the
 * {@link Clock}.
 */
public final class PenaltyDesk implements PenaltyServer, PenaltyClock, StaffNotices, DetectionReports {

    /**
     * Names handed to the clock with each read, one for cooldown timing and one for the time
     * stamp, so the clock can tell the two reads apart.
     */
    private static final String COOLDOWN_CLOCK = "violation.cooldown";
    private static final String STAMP_CLOCK = "penalty.stamp";
    /**
     * 24-hour hours, minutes and seconds, so five minutes and nine seconds past one in the
     * afternoon prints as 13:05:09.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final TaskScheduler scheduler;
    private final PlayerDirectory players;
    private final NoticeBoard notices;
    private final BackendGateway backend;
    private final Clock clock;
    private final ConsoleCommands console;

    public PenaltyDesk(
            TaskScheduler scheduler,
            PlayerDirectory players,
            NoticeBoard notices,
            BackendGateway backend,
            Clock clock,
            ConsoleCommands console) {
        this.scheduler = scheduler;
        this.players = players;
        this.notices = notices;
        this.backend = backend;
        this.clock = clock;
        this.console = console;
    }

    @Override
    public void dispatchConsoleNextTick(String command) {
        // Queued on the main lane with immediate timing, so the command runs from the scheduler
        // and not inside the caller.
        scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), () -> console.dispatch(command));
    }

    @Override
    public boolean online(UUID player) {
        // A player the directory doesn't know counts as offline.
        return players.byId(player).map(PlayerView::online).orElse(false);
    }

    @Override
    public void kickNextTick(UUID player, String reason) {
        // Runs on the player's own lane and looks the player up again when the task runs, so a
        // player who left in the meantime is skipped rather than kicked.
        scheduler.submit(
                TaskLane.following(player),
                TaskTiming.immediately(),
                () -> players
                        .byId(player)
                        .filter(PlayerView::online)
                        .ifPresent(view -> view.kick(reason)));
    }

    @Override
    public void punishReport(PunishEvent event) {
        backend.sendPunishNotice(new PunishReport(
                event.player(),
                event.playerNick(),
                event.probability(),
                event.buffer(),
                event.offenceLevel(),
                event.action(),
                event.command()));
    }

    @Override
    public void punishReport(PunishEvent event, String model) {
        // Builds the same report as the overload above, with the answering model's name added.
        backend.sendPunishNotice(new PunishReport(
                event.player(),
                event.playerNick(),
                event.probability(),
                event.buffer(),
                event.offenceLevel(),
                event.action(),
                event.command(),
                model));
    }

    @Override
    public long wallMillisNow() {
        return clock.wallMillis(COOLDOWN_CLOCK);
    }

    @Override
    public String localTimeStamp() {
        // Formats in the JVM's default zone, read at each call; an epoch value of 0 gives 00:00:00
        // when that zone is UTC.
        return STAMP.withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(clock.wallMillis(STAMP_CLOCK)));
    }

    @Override
    public void toAllStaff(String coloredLine) {
        // The single line is wrapped in a one-element list for the staff broadcast.
        notices.broadcast(Audience.STAFF, List.of(coloredLine));
    }

    @Override
    public void alert(AlertEvent event) {
        backend.sendAlertNotice(new AlertReport(event.player(), event.playerNick(), event.model(), event.probability(), event.buffer()));
    }
}
