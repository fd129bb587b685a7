/*
 * Runs the flare subcommand. execute reads only the first argument: "monitor" toggles the
 * invoker's entry in the shared SubscriberSet and answers enabled or disabled, and anything else
 * gets the usage message. Completion offers actions only for the first argument.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.alerting.SubscriberSet;
import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.text.MessageBook;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The flare subcommand; its one action, {@code monitor}, toggles the invoker's
 * monitor subscription.
 */
public final class FlareSubcommand implements Subcommand {

   static final String MONITOR_ACTION = "monitor";
   static final List<String> ACTIONS = List.of(MONITOR_ACTION);

   private final SubscriberSet monitors;
   private final MessageBook messages;

   public FlareSubcommand(SubscriberSet monitors, MessageBook messages) {
      this.monitors = monitors;
      this.messages = messages;
   }

   @Override
   public SubcommandName name() {
      return SubcommandName.FLARE;
   }

   @Override
   public void execute(CommandActor invoker, List<String> args) {
      // No arguments give an empty action, which falls to usage. Root-locale lower-casing lets
      // "MONITOR" match.
      String action = args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
      if (action.equals(MONITOR_ACTION)) {
         // An invoker without a UUID makes orElseThrow throw NoSuchElementException.
         toggleMonitor(invoker, invoker.actorUuid().orElseThrow());
      } else {
         invoker.send(messages.prefixed("flare-usage"));
      }
   }

   private void toggleMonitor(CommandActor invoker, UUID viewer) {
      // toggle returning true picks the enabled message, false the disabled one.
      invoker.send(messages.prefixed(monitors.toggle(viewer)
            ? "flare-monitor-enabled" : "flare-monitor-disabled"));
   }

   @Override
   public List<String> complete(CommandActor invoker, List<String> args) {
      if (args.size() == 1) {
         // Deeper argument positions fall through to an empty list.
         return Completions.matching(ACTIONS, args.get(0));
      }
      return List.of();
   }
}
