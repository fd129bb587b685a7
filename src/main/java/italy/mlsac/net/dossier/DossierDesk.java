/*
 * Answers dossier queries, first from a small recently-used cache keyed by query path and
 * otherwise from the source. A throttled refusal from the source blocks all uncached queries for a
 * quiet period. Each viewer may have only one fetch outstanding, and further requests from that
 * viewer get Busy. A failed or null reply becomes Unavailable, and only Found replies are cached.
 */
package italy.mlsac.net.dossier;

import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

public final class DossierDesk {

	/**
	 * Cache lifetime. An entry stored at 10_000 is served through 54_999 and is dropped on the
	 * first lookup at 55_000 or later.
	 */
	static final long FRESH_MILLIS = 45_000L;

	/**
	 * After a throttled refusal, any query the cache cannot answer gets RATE_LIMITED for this
	 * long.
	 */
	static final long QUIET_MILLIS = 60_000L;

	static final int MAX_CACHED = 64;

	private final DossierSource source;
	private final LongSupplier wallMillis;

	/**
	 * Access-ordered, so iteration starts at the least recently read or written key, and store
	 * evicts from there. All access goes through the synchronized fresh and store methods.
	 */
	private final Map<String, Cached> cache = new LinkedHashMap<>(16, 0.75F, true);

	/**
	 * Maps each viewer to the token of its current fetch. The token lets a completing fetch remove
	 * only its own entry, not one registered after forget.
	 */
	private final Map<UUID, Object> inFlight = new ConcurrentHashMap<>();

	private volatile long quietUntil;

	public DossierDesk(DossierSource source, LongSupplier wallMillis) {
		this.source = source;
		this.wallMillis = wallMillis;
	}

	public CompletableFuture<DossierReply> ask(UUID viewer, DossierQuery query) {
		String key = query.path();
		long now = this.wallMillis.getAsLong();
		DossierReply cached = fresh(key, now);
		if (cached != null) {
			return CompletableFuture.completedFuture(cached);
		}
		// The cache is checked first, so fresh answers are still served during the quiet period.
		if (now < this.quietUntil) {
			return CompletableFuture.completedFuture(new DossierReply.Refused(DossierReply.TOO_MANY, "RATE_LIMITED"));
		}
		Object token = new Object();
		// The slot is claimed before fetching, so a concurrent second request from the same viewer
		// finds it taken and gets Busy.
		if (this.inFlight.putIfAbsent(viewer, token) != null) {
			return CompletableFuture.completedFuture(new DossierReply.Busy());
		}
		CompletableFuture<DossierReply> asked;
		try {
			asked = this.source.fetch(query);
		} catch (RuntimeException failure) {
			// When the source throws synchronously, no handle callback will run, so the slot is
			// freed here at once.
			this.inFlight.remove(viewer);
			return CompletableFuture.completedFuture(new DossierReply.Unavailable());
		}
		return asked.handle((reply, error) -> {
			this.inFlight.remove(viewer, token);
			// An error or a null reply completes as Unavailable instead of passing the exception
			// on to the caller.
			DossierReply answer = error != null || reply == null ? new DossierReply.Unavailable() : reply;
			remember(key, answer);
			return answer;
		});
	}

	/**
	 * Clears the viewer's slot whatever token it holds. A fetch still running afterwards removes
	 * only its own token, so it leaves a newer request's entry alone.
	 */
	public void forget(UUID viewer) {
		this.inFlight.remove(viewer);
	}

	private synchronized DossierReply fresh(String key, long now) {
		Cached entry = this.cache.get(key);
		if (entry == null) {
			return null;
		}
		if (now - entry.storedAt() >= FRESH_MILLIS) {
			this.cache.remove(key);
			return null;
		}
		return entry.reply();
	}

	private void remember(String key, DossierReply reply) {
		long now = this.wallMillis.getAsLong();
		if (reply instanceof DossierReply.Refused refused && refused.throttled()) {
			this.quietUntil = now + QUIET_MILLIS;
			return;
		}
		if (reply instanceof DossierReply.Found) {
			store(key, reply, now);
		}
	}

	private synchronized void store(String key, DossierReply reply, long now) {
		this.cache.put(key, new Cached(reply, now));
		// Trims the cache back to 64 entries by removing the first key in iteration order, which
		// is the least recently accessed.
		while (this.cache.size() > MAX_CACHED) {
			String eldest = this.cache.keySet().iterator().next();
			this.cache.remove(eldest);
		}
	}

	private record Cached(DossierReply reply, long storedAt) {
	}
}
