package italy.mlsac.net.packet.packetevents;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides whether a channel can take packets: it must be open and injected. Faults from
 * ChannelAccess are logged and never thrown.
 */
final class ReachableChannels {

	private final ChannelAccess access;
	private final PacketFaultLog faults;

	/**
	 * Memo size at which the first prune runs, and the lowest threshold any
	 * later prune may set.
	 */
	private static final int FIRST_PRUNE_AT = 64;

	/**
	 * Channels already confirmed as injected, so the injection check runs
	 * only until a channel first passes it.
	 */
	private final Set<Object> injectedSeen = ConcurrentHashMap.newKeySet();
	/** Prune runs once the memo reaches this size; after a prune it becomes
	 * twice the surviving size, never below FIRST_PRUNE_AT. Written only
	 * inside the synchronized prune. */
	private volatile int pruneAt = FIRST_PRUNE_AT;

	ReachableChannels(ChannelAccess access, PacketFaultLog faults) {
		this.access = access;
		this.faults = faults;
	}

	// The player's channel if it is open and injected, otherwise null.
	Object channelOrNull(UUID player) {
		Object channel = access.channelOf(player);
		return channel != null && carries(channel) ? channel : null;
	}

	// Reuses the route's channel while it is still open; otherwise resolves
	// the player's channel again and stores it on the route. A failing check
	// clears the route and yields null.
	Object routed(ChannelRoute route, UUID player) {
		Object known = route.channel();
		// A stored channel is only checked for being open; it passed the injection check when it
		// was first resolved.
		if (known != null) {
			boolean reachable;
			try {
				reachable = access.open(known);
			} catch (RuntimeException failure) {
				faults.recordNetworkFault("a channel check", failure);
				route.channel(null);
				return null;
			}
			if (reachable) {
				return known;
			}
		}
		Object fresh = channelOrNull(player);
		route.channel(fresh);
		return fresh;
	}

	boolean carries(Object channel) {
		boolean reachable;
		try {
			// Open is checked on every call. A closed channel is never checked for injection or
			// remembered, and a remembered channel skips the injection check.
			reachable = access.open(channel)
					&& (injectedSeen.contains(channel) || confirmInjected(channel));
		} catch (RuntimeException failure) {
			faults.recordNetworkFault("a channel check", failure);
			return false;
		}
		return reachable;
	}

	private boolean confirmInjected(Object channel) {
        // A channel is remembered only after it proves injected.
        if (!access.injected(channel)) {
            return false;
        }
        injectedSeen.add(channel);
        // For example, the first prune runs at 64. If 10 channels survive, the next runs at
        // max(64, 20) = 64; if 50 survive, at 100.
        if (injectedSeen.size() >= pruneAt) {
            pruneClosed();
        }
        return true;
    }

	// Drops remembered channels that are closed or fail the open check.
    private synchronized void pruneClosed() {
        // Re-checked under the lock, so callers that queued behind a prune don't prune again.
        if (injectedSeen.size() < pruneAt) {
            return; // another caller pruned while this one waited
        }
        injectedSeen.removeIf(this::closedOrBroken);
        pruneAt = Math.max(FIRST_PRUNE_AT, injectedSeen.size() * 2);
    }

    private boolean closedOrBroken(Object channel) {
        try {
            return !access.open(channel);
        } catch (RuntimeException failure) {
            // A channel whose open check throws counts as closed and is dropped.
            return true;
        }
    }

    /** Number of channels currently remembered as injected. */
    int remembered() {
        return injectedSeen.size();
    }

	boolean runOnLoop(UUID player, Runnable task) {
		var channel = channelOrNull(player);
		// False when the player can't be reached or the loop refuses the task.
		return channel != null && submit(channel, "handing a task to a player's network thread", task);
	}

	// A refused hand-off is logged and reported as false instead of thrown.
	boolean submit(Object channel, String what, Runnable task) {
		try {
			// The task is wrapped in a ContainedTask together with the fault log.
			access.execute(channel, new ContainedTask(task, faults));
			return true;
		} catch (RuntimeException refused) {
			faults.recordNetworkFault(what, refused);
			return false;
		}
	}

	// A fault while looking up the loop is logged and yields null.
	Object loopOrNull(Object channel) {
		try {
			return access.loopOf(channel);
		} catch (RuntimeException failure) {
			faults.recordNetworkFault("finding a channel's network thread", failure);
			return null;
		}
	}

	// Runs the write, logging any runtime failure instead of throwing it.
	void attempt(String what, Runnable write) {
		try {
			write.run();
		} catch (RuntimeException failure) {
			faults.recordNetworkFault(what, failure);
		}
	}
}
