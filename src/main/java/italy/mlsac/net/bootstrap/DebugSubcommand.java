/*
 * Handles /mlsac debug. "on" and "off" force the flag in DebugTally, "auto" clears the force,
 * "player" sets or clears a one-player trace, and anything else, including no argument, prints the
 * pulse summary line by line. Each branch that changes the flag calls pulse.refreshNow at once, so
 * counting follows right away and the summary logs on an off-to-on switch instead of waiting for
 * the next beat. Tab completion offers the modes for the first argument, and "off" plus online
 * names after "player".
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.text.MessageBook;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * The {@code /mlsac debug} operator surface: the pulse's on/off/auto
 * switches, its plain-text state report, and a one-player trace.
 */
final class DebugSubcommand implements Subcommand {

  /**
   * Used only for completion; execute matches the words itself, and "status" reaches the default
   * branch, as does any unknown word such as "foo".
   */
  private static final List<String> MODES = List.of("on", "off", "auto", "status", "player");

  private final DebugReport pulse;
  private final PlayerDirectory players;
  private final MessageBook messages;

  DebugSubcommand(DebugReport pulse, PlayerDirectory players, MessageBook messages) {
    this.pulse = pulse;
    this.players = players;
    this.messages = messages;
  }

  @Override
  public italy.mlsac.net.command.SubcommandName name() {
    return italy.mlsac.net.command.SubcommandName.DEBUG;
  }

  @Override
  public void execute(final CommandActor actor, final List<String> arguments) {
    // Lowercasing with Locale.ROOT makes "ON" match "on"; no argument means status.
    final String mode = arguments.isEmpty() ? "status" : arguments.get(0).toLowerCase(Locale.ROOT);
    switch (mode) {
      case "on" -> {
        italy.mlsac.net.console.DebugTally.force(Boolean.TRUE);
        pulse.refreshNow();
        reply(actor, "debug-on", italy.mlsac.net.text.TemplateValues.none());
      }
      case "off" -> {
        italy.mlsac.net.console.DebugTally.force(Boolean.FALSE);
        // Turning debug off also drops any player trace, so the trace does not come back on the
        // next switch on.
        italy.mlsac.net.console.DebugTally.traceTarget(null, null);
        pulse.refreshNow();
        reply(actor, "debug-off", italy.mlsac.net.text.TemplateValues.none());
      }
      case "auto" -> {
        // A null force removes the override, so the refresh that follows goes by the configured
        // core.debug value again.
        italy.mlsac.net.console.DebugTally.force(null);
        pulse.refreshNow();
        reply(actor, "debug-auto", italy.mlsac.net.text.TemplateValues.none());
      }
      case "player" -> tracePlayer(actor, arguments);
      default -> pulse.summary().forEach(line -> reply(actor,
          "debug-status-line",
          italy.mlsac.net.text.TemplateValues.of("{LINE}", line)));
    }
  }

  /** Traces one named online player, or stops the trace with {@code off}. */
  private void tracePlayer(final CommandActor actor, final List<String> arguments) {
    // "player" alone or "player off" clears the trace; the forced flag is left as it is, so
    // counting carries on.
    if (arguments.size() < 2 || arguments.get(1).equalsIgnoreCase("off")) {
      italy.mlsac.net.console.DebugTally.traceTarget(null, null);
      reply(actor, "debug-trace-off", italy.mlsac.net.text.TemplateValues.none());
      return;
    }
    // Online names are matched case-insensitively, and the first match wins.
    final var found = players.online().stream()
        .filter(p -> p.name().equalsIgnoreCase(arguments.get(1))).findFirst();
    if (found.isEmpty()) {
      reply(actor, "debug-player-offline",
          italy.mlsac.net.text.TemplateValues.of("{PLAYER}", arguments.get(1)));
      return;
    }
    // Tracing forces debug on as well, so counting and the report run alongside the trace.
    italy.mlsac.net.console.DebugTally.force(Boolean.TRUE);
    italy.mlsac.net.console.DebugTally.traceTarget(found.get().id(), found.get().name());
    pulse.refreshNow();
    reply(actor, "debug-trace-on",
        italy.mlsac.net.text.TemplateValues.of("{PLAYER}", found.get().name()));
  }

  private void reply(final CommandActor actor, final String key,
                     final italy.mlsac.net.text.TemplateValues values) {
    actor.send(messages.text(key, values));
  }

  @Override
  public List<String> complete(final CommandActor actor, final List<String> arguments) {
    // First-argument completion by prefix; for example, typed "o" gives "on" and "off", and
    // nothing typed gives all five modes.
    if (arguments.size() <= 1) {
      final String typed = arguments.isEmpty() ? "" : arguments.get(0).toLowerCase(Locale.ROOT);
      return MODES.stream().filter(m -> m.startsWith(typed)).toList();
    }
    // After "player", "off" is offered first and then the online names, all filtered
    // case-insensitively by what is typed; any other position gets no suggestions.
    if (arguments.size() == 2 && arguments.get(0).equalsIgnoreCase("player")) {
      final String typed = arguments.get(1).toLowerCase(Locale.ROOT);
      return java.util.stream.Stream.concat(
              Stream.of("off"),
              players.online().stream().map(PlayerView::name))
          .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
    return List.of();
  }

}
