package italy.mlsac.net.guard;

import italy.mlsac.net.config.guard.CommandGuardSettings;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Counts site commands per minute, overall and per player, and pauses everything on a burst. */
public final class DispatchBudget {

    /**
     * The sliding window for every count, 60 seconds.
     */
    static final long WINDOW_MILLIS = 60_000L;

    /**
     * Multiplies burstPauseMinutes into milliseconds: 5 minutes is 300 000 ms.
     */
    private static final long MINUTE_MILLIS = 60_000L;

    private final Deque<Long> overall = new ArrayDeque<>();

    /** Keyed by player UUID text. */
    private final Map<String, Deque<Long>> perPlayer = new HashMap<>();

    /** Spends by root, so a root used against many players can be spotted. */
    private final Map<String, Deque<Spend>> perRoot = new HashMap<>();

    /**
     * MIN_VALUE means never paused, since every clock reading is at or above it.
     */
    private long pausedUntil = Long.MIN_VALUE;

    /** @return the refusal, when this command has to wait */
    public synchronized Optional<GuardRefusal> check(
            String rootKey, Optional<PunishedPlayer> target, long now, CommandGuardSettings limits) {
        // Expired entries go first, so every limit sees only the last 60 seconds; an entry exactly
        // 60 000 ms old is kept.
        forgetBefore(now - WINDOW_MILLIS);

        // A paused command is refused before anything else is counted.
        if (now < pausedUntil) {
            return Optional.of(GuardRefusal.of(GuardReason.PAUSED));
        }
        // Compares recorded commands: with a limit of 30, the 31st within the window is refused.
        if (overall.size() >= limits.maxCommandsPerMinute()) {
            return Optional.of(new GuardRefusal(
                    GuardReason.RATE_LIMIT, String.valueOf(limits.maxCommandsPerMinute())));
        }
        // Untargeted commands face only the pause and the overall limit.
        if (target.isEmpty()) {
            return Optional.empty();
        }
        String player = target.get().id().toString();
        // The fresh default deque is not stored, so asking about a player adds no entry.
        Deque<Long> earlier = perPlayer.getOrDefault(player, new ArrayDeque<>());
        if (earlier.size() >= limits.maxCommandsPerPlayerPerMinute()) {
            return Optional.of(new GuardRefusal(
                    GuardReason.PLAYER_RATE_LIMIT, String.valueOf(limits.maxCommandsPerPlayerPerMinute())));
        }

        int players = playersWith(rootKey, player);
        // The player asked about counts too: with maxSameCommandBurst 3, a fourth distinct player
        // trips the burst.
        if (players > limits.maxSameCommandBurst()) {
            // The pause is set during check, so it holds even when the mode still dispatches this
            // command.
            pausedUntil = now + limits.burstPauseMinutes() * MINUTE_MILLIS;
            return Optional.of(new GuardRefusal(GuardReason.BURST, String.valueOf(players)));
        }
        return Optional.empty();
    }

    public synchronized void record(String rootKey, Optional<PunishedPlayer> target, long now) {
        // Record re-checks nothing; per-player and per-root spends exist only for targeted
        // commands.
        overall.addLast(now);
        target.ifPresent(
                found -> {
                    String player = found.id().toString();
                    perPlayer.computeIfAbsent(player, key -> new ArrayDeque<>()).addLast(now);
                    perRoot.computeIfAbsent(rootKey, key -> new ArrayDeque<>()).addLast(new Spend(now, player));
                });
    }

    public synchronized boolean paused(long now) {
        return now < pausedUntil;
    }

    /**
     * How many distinct players a root has been used against in the last minute, counting the one
     * being asked about even before anything is recorded.
     */
    private int playersWith(String rootKey, String player) {
        Set<String> players = new HashSet<>();
        perRoot.getOrDefault(rootKey, new ArrayDeque<>()).forEach(spend -> players.add(spend.player()));
        players.add(player);
        return players.size();
    }

    private void forgetBefore(long oldest) {
        while (!overall.isEmpty() && overall.peekFirst() < oldest) {
            overall.pollFirst();
        }
        perPlayer.values().forEach(times -> {
            while (!times.isEmpty() && times.peekFirst() < oldest) {
                times.pollFirst();
            }
        });
        // Emptied queues are removed, so players seen once do not stay in the maps.
        perPlayer.values().removeIf(Collection::isEmpty);
        perRoot.values().forEach(spends -> {
            while (!spends.isEmpty() && spends.peekFirst().at() < oldest) {
                spends.pollFirst();
            }
        });
        perRoot.values().removeIf(Collection::isEmpty);
    }

    /** One command spent against one player, remembered only as long as the window lasts. */
    private record Spend(long at, String player) {}
}
