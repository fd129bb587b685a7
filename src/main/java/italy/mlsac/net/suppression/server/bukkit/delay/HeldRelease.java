package italy.mlsac.net.suppression.server.bukkit.delay;

import italy.mlsac.net.packet.HeldPacket;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.suppression.lag.packet.DelayLag;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays back a suspect's held inbound packets once they are due for the delay offence.
 */
public final class HeldRelease {

    private final DelayLag<HeldPacket> delay;
    private final LagRuntimes<HeldPacket> runtimes;
    private final PacketSender sender;
    private final MonotonicClock clock;
    private final ReleaseTimer timer;
    /**
     * Suspects with a wake-up pending. Membership keeps it to at most one timer per suspect.
     */
    private final Set<UUID> armed = ConcurrentHashMap.newKeySet();

    /**
     * Wires the per-suspect held queues to the delay effect, the packet sender, the clock, and the release timer.
     */
    public HeldRelease(
            DelayLag<HeldPacket> delay,
            LagRuntimes<HeldPacket> runtimes,
            PacketSender sender,
            MonotonicClock clock,
            ReleaseTimer timer) {
        this.delay = delay;
        this.runtimes = runtimes;
        this.sender = sender;
        this.clock = clock;
        this.timer = timer;
    }

    /**
     * Replays each held packet through the sender on the caller's thread, in list order.
     */
    public void replay(List<HeldPacket> packets) {
        for (HeldPacket packet : packets) {
            sender.replay(packet);
        }
    }

    /**
     * Schedules the next release wake-up for the suspect's held packets at their earliest due time, unless one is
     * already planned.
     */
    public void arm(UUID suspectId) {
        // add returns false when the suspect is already armed, so concurrent calls schedule a
        // single wake-up.
        if (armed.add(suspectId)) {
            planNext(suspectId);
        }
    }

    private void fire(UUID suspectId) {
        // False means the network thread did not take the task. The due packets are then discarded
        // here, on the timer thread.
        if (!sender.onNetworkThread(suspectId, () -> releaseDue(suspectId))) {
            // The release could not be handed to the suspect's network thread, so the due
            // packets are discarded rather than kept.
            drop(delay.releaseDue(suspectId, clock.clockMillis()));
            // Packets not yet due still get their own wake-up after the discard.
            planNext(suspectId);
        }
    }

    private void releaseDue(UUID suspectId) {
        // This runs on the suspect's network thread, once the handoff in fire is accepted.
        replay(delay.releaseDue(suspectId, clock.clockMillis()));
        planNext(suspectId);
    }

    private void drop(List<HeldPacket> packets) {
        for (HeldPacket packet : packets) {
            sender.discard(packet);
        }
    }

    private void planNext(UUID suspectId) {
        // Disarm when nothing is queued, but re-arm if a packet was queued in between.
        do {
            OptionalLong head = earliestDue(suspectId);
            if (head.isPresent()) {
                // The delay is the due time minus now. For example, due 1200 and now 1150 gives 50
                // ms. A passed deadline gives a negative value.
                timer.after(head.getAsLong() - clock.clockMillis(), () -> fire(suspectId));
                return;
            }
            armed.remove(suspectId);
        } while (!earliestDue(suspectId).isEmpty() && armed.add(suspectId));
    }

    private OptionalLong earliestDue(UUID suspectId) {
        List<Long> dues = runtimes.existing(suspectId)
                .map(runtime -> runtime.heldPackets().dueTimes())
                .orElse(List.of());
        // The first entry is taken as the earliest, so dueTimes is relied on to be in ascending
        // order.
        return dues.isEmpty() ? OptionalLong.empty() : OptionalLong.of(dues.get(0));
    }
}
