/*
 * Counts packets and events while debug is on, logs a state report when debug switches on, and
 * every 200 ticks turns the counters into a grouped report. start() installs the trace sink, sets
 * counting from the debug flag and schedules beat on the background lane; stop() cancels that task
 * and clears counting and the sink. refreshNow rereads the flag on every beat and after every
 * command switch, and wasOn remembers the last value so the summary prints only when debug goes
 * from off to on. The counters and trace target live in DebugTally, reached through static calls,
 * so the command and this class share them.
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.packet.packetevents.PacketEventsLayer;
import italy.mlsac.net.platform.PlatformProfile;
import italy.mlsac.net.schedule.TaskTicket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The debug pulse: packet and event counting, the event trace, and the
 * periodic report built out of both while debug is on.
 *
 * <p>Implements {@link DebugReport} so {@code /mlsac debug} can show and
 * refresh the state report without knowing about tasks.
 */
final class DebugPulse implements DebugReport {

  /**
   * Report period; beat divides it by 20 for the seconds in the header, so 200 reads "last 10 s",
   * and with integer division a value such as 210 would still read 10 s.
   */
  private static final long EVERY_TICKS = 200; // 10 s at 20 TPS

  /**
   * Maps a key prefix to its group label. The insertion order is kept, and beat takes the first
   * prefix that matches, so an earlier entry wins over a later one that also matches; keys that
   * match none go under "Other".
   */
  private static final Map<String, String> GROUPS = new LinkedHashMap<>();

  static {
    GROUPS.put("in.", "Packets in");
    GROUPS.put("out.", "Packets out");
    GROUPS.put("drop.", "Packets dropped");
    GROUPS.put("tick.", "Ticks");
    GROUPS.put("player.", "Players");
    GROUPS.put("attack.", "Attacks");
    GROUPS.put("legacy.", "Pro/Mini");
    GROUPS.put("ultra.", "Ultra");
    GROUPS.put("backend.", "Backend");
    GROUPS.put("badpackets.", "Bad packets");
  }

  private final CoreWiring core;
  private final PlatformProfile platform;
  private final PacketEventsLayer packets;
  private TaskTicket task;
  /**
   * Debug state from the last start or refresh; refreshNow compares against it so the summary is
   * logged once per off-to-on switch, not on every beat.
   */
  private boolean wasOn;

  DebugPulse(CoreWiring core, PlatformProfile platform, PacketEventsLayer packets) {
    this.core = core;
    this.platform = platform;
    this.packets = packets;
  }

  void start() {
    // The event trace: each traced line is logged as a detection info line.
    italy.mlsac.net.console.DebugTally.traceSink(
        line -> core.log.info(italy.mlsac.net.console.LogTopic.DETECTION, "[Trace] " + line));
    // The configured core.debug value goes through DebugTally.on, and the result sets both
    // counting and whether the boot announcement is logged.
    final boolean on = italy.mlsac.net.console.DebugTally.on(core.config.get().core().debug());
    italy.mlsac.net.console.DebugTally.counting(on);
    wasOn = on;
    if (on) {
      summary().forEach(line ->
          core.log.info(italy.mlsac.net.console.LogTopic.PLATFORM, "[Debug] " + line));
    }
    // The first beat runs after one full period and then once per period; the ticket is kept so
    // stop can cancel it.
    task = core.scheduler.submit(
        italy.mlsac.net.schedule.TaskLane.BACKGROUND,
        italy.mlsac.net.schedule.TaskTiming.repeating(EVERY_TICKS, EVERY_TICKS),
        this::beat);
  }

  void stop() {
    // stop can run when start never did, or twice; the null check and the reset make later calls
    // skip the cancel.
    if (task != null) {
      task.cancel();
      task = null;
    }
    italy.mlsac.net.console.DebugTally.counting(false);
    italy.mlsac.net.console.DebugTally.traceSink(null);
  }

  /**
   * Refreshes the debug state and prints the state report whenever debug
   * has just switched from off to on.
   */
  @Override
  public void refreshNow() {
    // The config is read again each time, so a reload that changes core.debug takes effect at the
    // next beat or command.
    final boolean on = italy.mlsac.net.console.DebugTally.on(core.config.get().core().debug());
    italy.mlsac.net.console.DebugTally.counting(on);
    // Only the off-to-on edge prints; staying on prints nothing here, and switching off just
    // updates wasOn.
    if (on && !wasOn) {
      summary().forEach(line ->
          core.log.info(italy.mlsac.net.console.LogTopic.PLATFORM, "[Debug] " + line));
    }
    wasOn = on;
  }

  /**
   * The plain-text state report: where MLSAC thinks it is running, and
   * what every feature decided from that. Also printed on startup while
   * debug is on.
   */
  @Override
  public List<String> summary() {
    final List<String> lines = new ArrayList<>();
    lines.add("Server: " + org.bukkit.Bukkit.getName() + " " + org.bukkit.Bukkit.getVersion());
    lines.add("Bukkit version '" + org.bukkit.Bukkit.getBukkitVersion()
        + "' -> MLSAC rules " + platform.serverVersion().version() + " ("
        + platform.serverVersion().mode().label() + ", recognised "
        + platform.serverVersion().recognised() + "), software "
        + platform.software().displayName() + ", Folia " + platform.folia()
        + ", tick-end event " + platform.tickEndEventAvailable() + ", Java "
        + platform.javaFeatureVersion());
    String packetEvents;
    // Catching RuntimeException and LinkageError keeps the report going when the PacketEvents API
    // cannot be reached, giving a line such as "unknown (NoClassDefFoundError)" instead.
    try {
      packetEvents = PacketEvents.getAPI().getVersion()
          + ", server " + PacketEvents.getAPI()
          .getServerManager().getVersion();
    } catch (final RuntimeException | LinkageError failure) {
      packetEvents = "unknown (" + failure.getClass().getSimpleName() + ")";
    }
    lines.add("PacketEvents " + packetEvents
        + " -> MLSAC packet rules " + packets.serverVersion());
    lines.addAll(state());
    return lines;
  }

  /** The state block, shared by the periodic report and the summary. */
  private List<String> state() {
    final italy.mlsac.net.config.EffectiveConfig config = core.config.get();
    final italy.mlsac.net.backend.session.BackendStatus status = core.backend.status();
    final List<String> lines = new ArrayList<>();
    // Only models whose enabled flag is set are listed, in the order of the models map's key set.
    lines.add("Detection " + config.detection().enabled()
        + ", Ultra mode " + config.detection().ultraMode()
        + ", models " + config.detection().models().models().keySet().stream()
            .filter(m -> config.detection().models().enabled(m)).toList()
        + ", regions switch " + config.detection().regions().enabled()
        + " entries " + config.detection().regions().entries().size());
    lines.add("Backend " + status.state() + ", connected " + status.connected()
        + ", stasis " + status.stasis() + ", started " + core.backend.exists()
        + ", usable " + core.backend.usable()
        + ", preset " + (config.preset().applied()
            ? config.preset().resolvedName().orElse("?") : "not applied")
        + " (configured '" + config.core().preset().configuredName() + "')");
    lines.add("Players online " + core.players.online().size()
        + (italy.mlsac.net.console.DebugTally.traced() == null ? ""
            : ", tracing " + italy.mlsac.net.console.DebugTally.tracedName()));
    return lines;
  }

  /**
   * One report: refreshes the debug state, then drains the counters and
   * logs them grouped by key prefix, after the state block.
   */
  private void beat() {
    refreshNow();
    // refreshNow may just have turned counting off; then nothing is drained or logged for this
    // beat.
    if (!italy.mlsac.net.console.DebugTally.counting()) {
      return;
    }
    final Map<String, Long> counts = italy.mlsac.net.console.DebugTally.drain();
    final Map<String, StringBuilder> grouped = new LinkedHashMap<>();
    for (final Map.Entry<String, Long> entry : counts.entrySet()) {
      final String key = entry.getKey();
      // Example: key "in.position" with count 42 matches "in.", so its group is "Packets in" and
      // the text is "position 42"; a key "foo" matches no prefix, so it goes under "Other" with
      // the prefix "" and keeps its full name.
      final String group = GROUPS.entrySet().stream()
          .filter(g -> key.startsWith(g.getKey()))
          .map(Map.Entry::getValue).findFirst().orElse("Other");
      final String prefix = GROUPS.entrySet().stream()
          .filter(g -> key.startsWith(g.getKey()))
          .map(Map.Entry::getKey).findFirst().orElse("");
      // computeIfAbsent creates the builder, and the length check on it adds ", " only when it
      // already holds text, giving lines like "Packets in: position 42, look 7". Groups come out
      // in the order their first key was drained, not in GROUPS order.
      grouped.computeIfAbsent(group, name -> new StringBuilder())
          .append(grouped.get(group).length() > 0 ? ", " : "")
          .append(key.substring(prefix.length())).append(' ').append(entry.getValue());
    }
    core.log.info(italy.mlsac.net.console.LogTopic.GENERAL,
        "[Debug] ---- last " + (EVERY_TICKS / 20) + " s ----");
    state().forEach(line -> core.log.info(
        italy.mlsac.net.console.LogTopic.GENERAL, "[Debug] " + line));
    // An empty drain still logs the header and state, plus this line, so a quiet period is
    // visible.
    if (grouped.isEmpty()) {
      core.log.info(italy.mlsac.net.console.LogTopic.GENERAL,
          "[Debug] no packets or events at all in the last " + (EVERY_TICKS / 20) + " s");
    }
    grouped.forEach((group, line) -> core.log.info(
        italy.mlsac.net.console.LogTopic.GENERAL, "[Debug] " + group + ": " + line));
  }

}
