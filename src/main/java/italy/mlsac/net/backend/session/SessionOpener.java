package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.http.TransportFailure;
import italy.mlsac.net.backend.wire.WireOffer;
import italy.mlsac.net.json.JsonObject;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Opens the session behind the controller: the init verb on the primary, and - only on a
 * network-class rejection and only when a distinct reserve was configured - one retry on the
 * reserve. Turning an open's result into connected state stays with the controller. */
final class SessionOpener {

  /** The id prefix of a session minted client-side when a reply names none. */
  private static final String SESSION_FALLBACK_PREFIX = "http-session-";

  private final BackendContext context;

  SessionOpener(BackendContext context) {
    this.context = context;
  }

  /** Runs an init cycle on the primary and - on a network-class rejection, only when a reserve was
   * configured - one retry on the reserve. Auth and other faults never escalate; a reserve
   * rejection is reported, not escalated further. */
  CompletableFuture<OpenOutcome> attempt() {
    // Only a rejected primary can lead on; an opened outcome passes through unchanged.
    return openOn(Endpoint.PRIMARY)
        .thenCompose(
            outcome -> {
              if (outcome instanceof OpenOutcome.Rejected rejected) {
                return afterPrimaryRejected(rejected);
              }
              return CompletableFuture.completedFuture(outcome);
            });
  }

  /** Performs one init cycle against the given endpoint. Network faults are classified as
   * rejections, not as failed futures. */
  CompletableFuture<OpenOutcome> openOn(Endpoint endpoint) {
    // Built per attempt, so a reserve retry reports the player count at its own time.
    byte[] body =
        context
            .bodies()
            .init(
                context.identity(),
                context.accessKey(),
                context.connectedPlayers().getAsInt(),
                WireOffer.HIGHEST_VERSION,
                context.environment());

    return context
        .post(endpoint, "init", false, body)
        .handle(
            (reply, error) ->
                error != null ? rejectedByTransport(error) : fromReply(reply, endpoint));
  }

  /** Reports a primary rejection and decides whether to retry on the reserve: only a switchable
   * rejection with a distinct reserve configured does. */
  private CompletableFuture<OpenOutcome> afterPrimaryRejected(OpenOutcome.Rejected rejected) {
    // AUTH and OTHER are reported here and returned unchanged; neither is retried.
    switch (rejected.kind()) {
      case AUTH -> context.console().authFailure(rejected.reason());
      case OTHER -> context.console().cause("init failed: " + rejected.reason());
      case SWITCHABLE -> {
        if (!context.address().reserveDistinct()) {
          // No reserve to escalate to (none configured, or a repeat of the primary): the
          // rejection stands and pacing handles the retries.
          context.console().debug("connection failed: " + rejected.reason());
          return CompletableFuture.completedFuture(rejected);
        }

        context
            .console()
            .tryingReserve(
                context.address().primary(),
                rejected.reason(),
                context.address().base(Endpoint.RESERVE));
        // One retry only: the reserve's outcome is reported and returned, never escalated again.
        return openOn(Endpoint.RESERVE).thenApply(this::reportReserveRejection);
      }
      default -> {
      }
    }
    return CompletableFuture.completedFuture(rejected);
  }

  /** Reports a reserve rejection: auth failures as such, anything else as a debug line. */
  private OpenOutcome reportReserveRejection(OpenOutcome outcome) {
    if (outcome instanceof OpenOutcome.Rejected rejected) {
      if (rejected.kind() == OpenOutcome.RejectionKind.AUTH) {
        context.console().authFailure(rejected.reason());
      } else {
        context.console().debug("reserve connection failed: " + rejected.reason());
      }
    }

    return outcome;
  }

  /** Converts a transport failure into a rejection. Unreachable-class faults are switchable to
   * the reserve; any other transport failure is not. */
  private OpenOutcome rejectedByTransport(Throwable error) {
    TransportFailure failure = TransportFailure.of(error);
    // An unreachable-class failure becomes SWITCHABLE, its reason the lowercased kind name
    // followed by the message in parentheses.
    OpenOutcome.RejectionKind kind =
        failure.kind().unreachable()
            ? OpenOutcome.RejectionKind.SWITCHABLE
            : OpenOutcome.RejectionKind.OTHER;

    return new OpenOutcome.Rejected(
        kind,
        failure.kind().name().toLowerCase(Locale.ROOT)
            + " ("
            + failure.getMessage()
            + ")");
  }

  /** Reads one reply into an outcome. */
  private OpenOutcome fromReply(HttpReply reply, Endpoint endpoint) {
    Optional<JsonObject> json = LenientJson.object(reply.text());
    // Warnings are taken from any parsable body, whatever the status.
    json.ifPresent(context.replies()::warnings);
    StatusClass status = StatusClass.of(reply.status());
    // Every non-success class shares this reason text; the rejection kind tells them apart.
    final String reason = "HTTP " + reply.status();
    final OpenOutcome outcome;
    switch (status) {
      case SUCCESS -> {
        // A reply missing the id still opens a session, under a client-minted id.
        outcome = new OpenOutcome.Opened(endpoint, sessionIdOf(json), WireOffer.from(json));
      }
      case AUTH ->
          outcome = new OpenOutcome.Rejected(OpenOutcome.RejectionKind.AUTH, reason);
      // A 404 or a 5xx is grounds to try the reserve; 405, 409, 429 and others are not.
      case NO_SUCH_ENDPOINT, BACKEND_FAULT ->
          outcome = new OpenOutcome.Rejected(OpenOutcome.RejectionKind.SWITCHABLE, reason);
      default ->
          outcome = new OpenOutcome.Rejected(OpenOutcome.RejectionKind.OTHER, reason);
    }
    return outcome;
  }

  /** The session id of an init reply: the root {@code sessionId}, else {@code data.sessionId},
   * else a client-minted value. */
  private String sessionIdOf(Optional<JsonObject> json) {
    // An empty id counts as missing, so an empty root id falls back to data.sessionId.
    Optional<String> root = json.flatMap(o -> o.string("sessionId")).filter(s -> !s.isEmpty());
    Optional<String> nested =
        json.flatMap(o -> o.object("data"))
            .flatMap(d -> d.string("sessionId"))
            .filter(s -> !s.isEmpty());

    // The minted id is the prefix followed by the wall-clock milliseconds.
    return root.or(() -> nested)
        .orElseGet(() -> SESSION_FALLBACK_PREFIX + context.clock().wallMillis("http.session_fallback"));
  }
}
