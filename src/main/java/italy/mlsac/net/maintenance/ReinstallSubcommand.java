package italy.mlsac.net.maintenance;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.text.MessageBook;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/**
 * {@code /mlsac reinstall}: first run arms a confirmation window, a second run within it syncs the config and
 * reloads. Per-sender two-hit pattern so multiple actors can each arm independently.
 */
public final class ReinstallSubcommand implements Subcommand {

    /** Two hits within this window count as confirmation. */
    static final long CONFIRM_WINDOW_MILLIS = TimeUnit.SECONDS.toMillis(3);

    private final ReloadDesk desk;
    private final MessageBook messages;
    private final LongSupplier clock;
    private final Map<String, Long> armedAt = new ConcurrentHashMap<>();

    public ReinstallSubcommand(ReloadDesk desk, MessageBook messages, LongSupplier clock) {
        this.desk = desk;
        this.messages = messages;
        this.clock = clock;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.REINSTALL;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        // Actors without a UUID are keyed by name behind '#', so their arms are tracked apart from
        // UUID keys.
        var who = invoker.actorUuid().map(Object::toString).orElseGet(() -> "#" + invoker.name());
        var now = clock.getAsLong();

        // Removing first means every run consumes the arm: a confirming run leaves nothing armed,
        // and a stale or absent arm is re-armed below.
        var arm = armedAt.remove(who);
        // The boundary counts as confirmation: armed at 10000, a run at 13000 reloads, while one
        // at 13001 only re-arms.
        if (arm == null || now - arm > CONFIRM_WINDOW_MILLIS) {
            armedAt.put(who, now);
            invoker.send(messages.prefixed("reinstall-confirm"));
            return;
        }

        var ok = desk.syncConfigAndReload();
        invoker.send(messages.prefixed(ok ? "reinstall-done" : "reinstall-failed"));
    }
}
