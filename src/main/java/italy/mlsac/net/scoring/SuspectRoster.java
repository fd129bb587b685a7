/*
 * Keeps suspect records for online players in one map. When a player leaves, their record moves to
 * a second map stamped with the departure time. Admitting a player who is not active reclaims that
 * departed record only if it left within the retention window and has the same kind, renaming it;
 * otherwise a fresh record is made. Departed entries stay until reclaimed, forgotten or purged.
 */
package italy.mlsac.net.scoring;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live suspect set.
 *
 * <p>A player can leave and rejoin without losing their record, but only when the same
 * connection kind returns within the retention window.
 */
public final class SuspectRoster {

  public static final Duration REJOIN_RETENTION = Duration.ofMinutes(15);

  private final long retentionMillis;
  private final Map<UUID, SuspectRecord> active = new ConcurrentHashMap<>();
  private final Map<UUID, Departed> departed = new ConcurrentHashMap<>();

  public SuspectRoster(Duration retention) {
    this.retentionMillis = retention.toMillis();
  }

  public Optional<SuspectRecord> active(UUID player) {
    return Optional.ofNullable(active.get(player));
  }

  public Optional<SuspectRecord> retained(UUID player) {
    SuspectRecord current = active.get(player);
    if (current != null) {
      return Optional.of(current);
    }
    // A departed record is returned here even after its retention has passed, until purgeExpired
    // or forget removes it.
    return Optional.ofNullable(departed.get(player)).map(Departed::record);
  }

  public SuspectRecord admit(UUID player, String name, SuspectKind kind, long clockMillis) {
    // reclaim runs only when the player is absent from the active map, so admitting someone
    // already active returns their record unchanged, name included.
    return active.computeIfAbsent(player, id -> reclaim(id, name, kind, clockMillis));
  }

  public void depart(UUID player, long clockMillis) {
    SuspectRecord record = active.remove(player);
    if (record != null) {
      departed.put(player, new Departed(record, clockMillis));
    }
  }

  public void forget(UUID player) {
    active.remove(player);
    departed.remove(player);
  }

  public int purgeExpired(long clockMillis) {
    int before = departed.size();
    departed.values().removeIf(entry -> expired(entry, clockMillis));
    return before - departed.size();
  }

  public List<SuspectRecord> activeRecords() {
    return List.copyOf(active.values());
  }

  public void clear() {
    active.clear();
    departed.clear();
  }

  private SuspectRecord reclaim(UUID player, String name, SuspectKind kind, long clockMillis) {
    // The departed entry is removed whatever happens next, so a mismatched or expired record is
    // dropped rather than kept.
    Departed kept = departed.remove(player);
    if (kept == null
        || expired(kept, clockMillis)
        || kept.record().kind() != kind) {
      return new SuspectRecord(player, name, kind);
    }
    kept.record().rename(name);
    return kept.record();
  }

  private boolean expired(Departed entry, long clockMillis) {
    // The comparison is strict: with a retention of 900000 ms and leftAt 1000, a clock of 901000
    // still reclaims and 901001 does not.
    return clockMillis - entry.leftAt() > retentionMillis;
  }

  private record Departed(SuspectRecord record, long leftAt) {}
}
