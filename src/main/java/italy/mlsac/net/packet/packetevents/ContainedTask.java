package italy.mlsac.net.packet.packetevents;

/**
 * Runs a task on a player's network thread and records whatever it throws
 * instead of letting it reach the loop.
 */
final class ContainedTask implements Runnable {

    private final Runnable task;
    private final PacketFaultLog faults;

    ContainedTask(Runnable task, PacketFaultLog faults) {
        this.task = task;
        this.faults = faults;
    }

    @Override public void run() {
        try {
            this.task.run();
        } catch (RuntimeException | Error failure) {
            this.faults.recordNetworkFault("a task on a player's network thread", failure);
        }
    }
}
