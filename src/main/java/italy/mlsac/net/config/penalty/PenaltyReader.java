package italy.mlsac.net.config.penalty;

import italy.mlsac.net.config.CleanText;
import italy.mlsac.net.config.SettingsLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The penalty settings a layer may set: the ban animation, the ladder of commands that punish a
 * cheater, and the name check.
 *
 * <p>A rung written as a single command rather than a list is read as a one-element list.
 */
public final class PenaltyReader {

  /**
   * Levels are 1 to 999 with no leading zero, so the parseInt below cannot fail or overflow.
   */
  private static final Pattern LEVEL = Pattern.compile("^[1-9][0-9]{0,2}$");
  /**
   * Animation names are 1 to 48 letters, digits, underscores or hyphens. Any other value keeps the
   * lower one.
   */
  private static final Pattern ANIMATION = Pattern.compile("^[A-Za-z0-9_-]{1,48}$");

  private static final int MAX_RUNGS = 50;
  private static final int MAX_COMMANDS = 50;
  private static final int MAX_COMMAND_LENGTH = 256;

  /**
   * The token a punishment command opens with to request the animation.
   */
  private static final String ANIMATION_PREFIX = "{ANIMATION}";

  /**
   * Older names of the same token, rewritten on read.
   */
  private static final List<String> LEGACY_PREFIXES = List.of("{BAN}", "{KICK}");

  public PenaltySettings read(PenaltySettings lower, SettingsLayer layer) {
    final boolean banShowOn = layer.bool("penalties.animation.enabled").orElse(lower.banShowOn());

    final String banShowStyle = layer.matching("penalties.animation.type", ANIMATION)
        .orElse(lower.banShowStyle());

    // A present actions section replaces the whole lower ladder, even when it yields no rung, so
    // the result can be an empty ladder.
    final PenaltyLadder ladder = readLadder(layer).orElse(lower.ladder());

    final boolean nickGuard = layer.bool("punishments.safe-name-check").orElse(lower.nickGuard());

    return new PenaltySettings(banShowOn, banShowStyle, ladder, nickGuard);
  }

  private Optional<PenaltyLadder> readLadder(SettingsLayer layer) {
    final Optional<SettingsLayer> section = layer.section("penalties.actions");
    if (section.isEmpty()) {
      return Optional.empty();
    }

    final TreeMap<Integer, List<String>> rungs = new TreeMap<>();
    for (Map.Entry<String, Object> entry : section.get().tree().asMap().entrySet()) {
      // Only accepted rungs count toward the 50 limit. Keys past it are skipped without a report.
      if (rungs.size() >= MAX_RUNGS) {
        break;
      }

      // Keys are trimmed before validation, so " 5" is level 5. If " 5" and "5" both appear, the
      // later one overwrites the earlier, and both are counted as accepted.
      final String key = entry.getKey().trim();
      if (!LEVEL.matcher(key).matches()) {
        section.get().drop(key, "invalid violation level");
        continue;
      }

      final List<String> commands = commandsOf(entry.getValue());
      if (commands.isEmpty()) {
        section.get().drop(key, "no command");
        continue;
      }

      section.get().accepted();
      rungs.put(Integer.parseInt(key), commands);
    }
    return Optional.of(new PenaltyLadder(rungs));
  }

  /**
   * A rung is one command in a string or several in a list.
   */
  private static List<String> commandsOf(Object value) {
    final List<String> commands = new ArrayList<>();
    // A value that is neither a string nor a list yields no command, and the rung is then dropped.
    if (value instanceof String single) {
      addCommand(commands, single);
    } else if (value instanceof List<?> list) {
      for (Object element : list) {
        // At most 50 commands are kept per rung. Non-string elements are skipped silently and do
        // not count.
        if (commands.size() >= MAX_COMMANDS) {
          break;
        }
        if (element instanceof String text) {
          addCommand(commands, text);
        }
      }
    }
    return commands;
  }

  private static void addCommand(List<String> commands, String raw) {
    final String cleaned = CleanText.of(raw, MAX_COMMAND_LENGTH);
    // Commands that clean down to nothing are left out, so a rung made only of blanks is dropped.
    if (!cleaned.isEmpty()) {
      commands.add(rewriteLegacyPrefix(cleaned));
    }
  }

  /**
   * Rewrites a legacy token to its current name, but only at the very start of the command.
   */
  static String rewriteLegacyPrefix(String command) {
    // Only the first matching legacy token is rewritten. For example, "{BAN} ban {PLAYER}" becomes
    // "{ANIMATION} ban {PLAYER}", while a token later in the command is left as it is.
    for (String legacy : LEGACY_PREFIXES) {
      if (command.startsWith(legacy)) {
        return ANIMATION_PREFIX + command.substring(legacy.length());
      }
    }
    return command;
  }
}
