/*
 * Serves the action-bar updater from four collaborators. Online checks and hotbar text go through
 * the player directory. Snapshots come from the suspect roster, and only for records that have
 * checks. Offence levels are read from the violation ledger. Repeating viewer work is handed to
 * the scheduler. The relay keeps no state of its own between calls.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.ActionBarPorts;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.SuspectSnapshot;
import italy.mlsac.net.scoring.ViolationLedger;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The ActionBarPorts adapter: the action-bar updater reaches players,
 * recorded checks and offence levels through it, and viewer-bound work
 * runs on the viewer's own lane.
 */
public final class ActionBarRelay implements ActionBarPorts {

  private final PlayerDirectory players;
  private final TaskScheduler scheduler;
  private final SuspectRoster roster;
  private final ViolationLedger ledger;

  public ActionBarRelay(PlayerDirectory players, TaskScheduler scheduler,
                        SuspectRoster roster, ViolationLedger ledger) {
    this.players = players;
    this.scheduler = scheduler;
    this.roster = roster;
    this.ledger = ledger;
  }

  @Override
  public boolean online(UUID player) {
    // An id the directory does not know reads as offline rather than failing.
    return players.byId(player).map(PlayerView::online).orElse(false);
  }

  @Override
  public void showHotbarText(UUID viewer, String coloredText) {
    // Text for an unknown or offline viewer is dropped without any signal to the caller.
    players.byId(viewer)
        .filter(PlayerView::online)
        .ifPresent(view -> view.sendActionBar(coloredText));
  }

  @Override
  public Optional<SuspectSnapshot> snapshot(UUID target) {
    // A record without checks gives empty, the same as having no active record, so callers cannot
    // tell the two cases apart.
    return roster.active(target)
        .filter(SuspectRecord::hasChecks)
        .map(SuspectRecord::snapshot);
  }

  @Override
  public int offenceLevel(UUID target) {
    return ledger.level(target);
  }

  @Override
  public void repeatOnViewerThread(UUID viewer, long everyTicks, BooleanSupplier runWhileTrue) {
    // The condition is tested once before scheduling; if it is already false, nothing is submitted
    // and no task ever exists.
    if (!runWhileTrue.getAsBoolean()) return;
    // The holder lets both the lane's retire callback and the task body reach the ticket, which
    // exists only after submit returns; cancel skips a still-null reference, so a callback that
    // fires before the set does nothing.
    AtomicReference<TaskTicket> ticket = new AtomicReference<>();
    // The lane follows the viewer; the task cancels itself once the viewer's
    // lane retires or the condition turns false.
    ticket.set(scheduler.submit(TaskLane.following(viewer, () -> cancel(ticket)),
        TaskTiming.repeating(everyTicks, everyTicks),
        () -> { if (!runWhileTrue.getAsBoolean()) cancel(ticket); }));
  }

  private static void cancel(AtomicReference<TaskTicket> ticket) {
    TaskTicket current = ticket.get();
    if (current != null) current.cancel();
  }
}
