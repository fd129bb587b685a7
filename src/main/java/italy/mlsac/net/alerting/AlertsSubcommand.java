/*
 * Flips the invoker's alert subscription through the shared subscriber set and replies with the
 * message entry matching the new state.
 */
package italy.mlsac.net.alerting;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.text.MessageBook;

import java.util.List;

/**
 * {@code /alerts} — toggles the invoker's own alert subscription.
 */
public final class AlertsSubcommand implements Subcommand {

    private final SubscriberSet subscribers;
    private final MessageBook messages;

    public AlertsSubcommand(SubscriberSet subscribers, MessageBook messages) {
        this.subscribers = subscribers;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.ALERTS;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        // An invoker without a UUID gets no toggle and no reply; otherwise toggle returns the
        // state after flipping, so true selects "alerts-enabled".
        invoker.actorUuid().ifPresent(uuid -> {
            boolean enabled = subscribers.toggle(uuid);
            invoker.send(messages.prefixed(enabled ? "alerts-enabled" : "alerts-disabled"));
        });
    }
}
