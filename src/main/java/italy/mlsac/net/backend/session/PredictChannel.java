package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.PredictOutcome;
import italy.mlsac.net.backend.VerdictListener;
import italy.mlsac.net.backend.http.FailureKind;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.http.TransportFailure;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.backend.wire.PredictRequest;
import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.json.JsonObject;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Function;

/** Submits windows for scoring over the predict-stream verb, with a bounded number of calls in
 * flight. Requests that arrive while every slot is taken wait their turn, one per player, and are
 * started as slots come back. */
final class PredictChannel {

  /** The most predict calls that may be in flight at once. */
  static final int MAX_IN_FLIGHT = 32;

  /** The {@code error.code} identifying a session the backend no longer knows. */
  private static final String SESSION_UNKNOWN = "SESSION_UNKNOWN";
  /** The decline code reported for a 409 whose reply names no code of its own. */
  private static final String CONFLICT = "CONFLICT";

  private final BackendContext context;
  private final ConnectionState state;
  private final DegradedModes degraded;
  private final PredictStreamReader reader;

  /** The requests that arrived while no slot was free, one per player, in arrival order. */
  private final WaitingWindows waiting = new WaitingWindows();

  PredictChannel(BackendContext context, ConnectionState state, DegradedModes degraded) {
    this.context = context;
    this.state = state;
    this.degraded = degraded;
    // One reader serves every call; it keeps no per-call state, only the reply inspector, so calls
    // in flight can share it.
    this.reader = new PredictStreamReader(context.replies());
  }

  /**
   * Scores the windows a player produced, publishing their verdicts through the listener. A
   * request is refused, started at once, or parked until a slot frees up.
   */
  CompletableFuture<PredictOutcome> predict(WindowSubmission request, VerdictListener listener) {
    // Checked before claiming a slot, so a refused request never holds one.
    Optional<PredictOutcome.RefusalReason> refusal = refusal();
    if (refusal.isPresent()) {
      context.console().debug("predict refused: " + refusal.get());
      waiting.settleAll(new PredictOutcome.Refused(refusal.get()));
      // A refusal must settle the whole backlog: the waiters would be redriven into the very same
      // blocked state anyway, so parking them behind a refusal only strands their futures.
      return CompletableFuture.completedFuture(new PredictOutcome.Refused(refusal.get()));
    }

    // A failed claim holds no slot, so nothing on this path releases one.
    if (!state.claimPredict(MAX_IN_FLIGHT)) {
      CompletableFuture<PredictOutcome> parked = waiting.park(request, listener);
      // A slot may have been released while this request was being parked; a waiter must never be
      // stranded behind an empty pipeline, so try to start it immediately.
      drain();
      return parked;
    }
    return start(request, listener);
  }

  /**
   * Starts the waiting requests in arrival order until the backlog is empty or no slot is free.
   */
  private void drain() {
    // A slot is claimed before a waiter is taken, so every pass must either hand the slot to
    // start() or release it. Drains run from callers and reply callbacks alike; WaitingWindows
    // locks on its own, so concurrent drains take distinct waiters.
    while (!waiting.empty() && state.claimPredict(MAX_IN_FLIGHT)) {
      Optional<WaitingWindows.Parked> next = waiting.next();
      // Another thread may have taken the last waiter between empty() and next(); the slot claimed
      // for it goes back.
      if (next.isEmpty()) {
        state.releasePredict();
        return;
      }
      WaitingWindows.Parked parked = next.get();
      Optional<PredictOutcome.RefusalReason> refusal = refusal();
      if (refusal.isPresent()) {
        // The state changed while these waited: offering them now would be exactly the predict that
        // `refusal` exists to prevent.
        state.releasePredict();
        parked.outcome().complete(new PredictOutcome.Refused(refusal.get()));
        continue;
      }
      // The parked caller's future mirrors the started call, an exceptional completion included.
      start(parked.request(), parked.listener()).whenComplete((outcome, failure) -> {
        if (failure != null) {
          parked.outcome().completeExceptionally(failure);
        } else {
          parked.outcome().complete(outcome);
        }
      });
    }
  }

  /**
   * Sends one request and decodes its reply. The caller must already hold an in-flight slot; it is
   * released once the call is settled.
   */
  private CompletableFuture<PredictOutcome> start(
      WindowSubmission request, VerdictListener listener) {
    // Captured before `send` runs: the reply must be read against the same settings that built
    // the call, so a mid-call switch never mixes model grids.
    Endpoint target = state.current();
    PredictRoute route = state.predictRoute();
    // Routing and encoding run on the encoder; doing them inside send keeps any failure inside
    // its specific outcome instead of escaping as an exceptional future.
    try {
      // thenCompose unwraps the future that send returns, so the caller sees the reply's outcome
      // rather than a future of a future.
      return CompletableFuture.supplyAsync(
              () -> send(target, route, request, listener), context.encoder())
          .thenCompose(Function.identity());
    } catch (RejectedExecutionException stopped) {
      // Shutdown began between deciding and submitting: `send` will never release the slot this
      // start already holds, so the slot must be recycled here or every waiter strands behind it.
      state.releasePredict();
      drain();
      // Same text as a reply or failure landing during shutdown, so callers see a single cancel
      // outcome.
      return CompletableFuture.completedFuture(new PredictOutcome.Failed("Canceled"));
    }
  }

  /**
   * Sends one request and decodes its reply.
   */
  private CompletableFuture<PredictOutcome> send(
      Endpoint target, PredictRoute route, WindowSubmission request, VerdictListener listener) {
    CompletableFuture<HttpReply> reply;
    try {
      PredictRequest call =
          route
              .wire()
              .request(
                  context.bodies(), context.identity(), route.sessionKey(), request);
      // Streamed: the reply is a sequence of NDJSON lines read by the stream reader.
      reply = context.post(target, "predict-stream", true, call.body(), call.extraHeaders());
    } catch (RuntimeException failure) {
      // Encoding is synchronous; without this catch the slot taken by start() would leak.
      state.releasePredict();
      drain();
      context.console().debug("predict window could not be encoded: " + failure);
      return CompletableFuture.completedFuture(
          new PredictOutcome.Failed("encoding: " + failure.getMessage()));
    }
    // handle runs for a success and for a failure alike, so the finally below releases exactly
    // once per sent call.
    return reply.handle(
        (answer, error) -> {
          try {
            return error != null
                ? onTransportFailure(error, target)
                : onReply(answer, target, route, listener);
          } finally {
            // Every reply path - a success, a refusal, a transport failure - releases its slot and
            // lets the waiters claim it.
            state.releasePredict();
            drain();
          }
        });
  }

  /** Checks whether this channel may send scoring windows at all: stopping, disconnected, held in
   * stasis, out of quota or in a backend-fault state never become a predict call. */
  private Optional<PredictOutcome.RefusalReason> refusal() {
    // The order decides which reason is reported when several hold: a stopping channel that is
    // also over quota reports NOT_CONNECTED.
    if (state.stopping() || !state.connected()) {
      return Optional.of(PredictOutcome.RefusalReason.NOT_CONNECTED);
    }
    if (state.stasis()) {
      return Optional.of(PredictOutcome.RefusalReason.STASIS);
    }
    if (state.quotaExceeded()) {
      return Optional.of(PredictOutcome.RefusalReason.QUOTA);
    }
    if (degraded.serverErrorActive()) {
      return Optional.of(PredictOutcome.RefusalReason.BACKEND_FAULT);
    }
    return Optional.empty();
  }

  /**
   * Turns a failed call into an outcome; only failures outside shutdown and cancellation count
   * against the backend.
   */
  private PredictOutcome onTransportFailure(Throwable error, Endpoint target) {
    TransportFailure failure = TransportFailure.of(error);
    if (state.stopping() || failure.kind() == FailureKind.CANCELLED) {
      // A cancelled call or one failing during shutdown is not backend evidence.
      return new PredictOutcome.Failed("Canceled");
    }
    // Only a real transport fault feeds network degradation and the tally, keyed by failure kind.
    degraded.networkFailure("predict", target);
    DebugTally.count("backend.transport-failure." + failure.kind());
    return new PredictOutcome.Failed("transport: " + failure.kind());
  }

  /**
   * Turns a reply into an outcome: streamed verdicts on success, degraded-state updates on errors.
   */
  private PredictOutcome onReply(
      HttpReply reply, Endpoint target, PredictRoute route, VerdictListener listener) {
    if (state.stopping()) {
      // A reply landing during shutdown is not evidence: no degradation, no console output.
      return new PredictOutcome.Failed("Canceled");
    }
    // A reply arrived, so the backend answered.
    degraded.answered();
    DebugTally.count("backend.http." + reply.status());
    // Classified once; every branch below keys off this class, not the raw code.
    StatusClass status = StatusClass.of(reply.status());
    if (status == StatusClass.SUCCESS) {
      // A mid-stream failure keeps the verdicts already published; only the outcome becomes
      // Failed.
      PredictStreamReader.Result result = reader.read(reply.text(), listener);
      return result
          .failure()
          .<PredictOutcome>map(PredictOutcome.Failed::new)
          .orElseGet(() -> new PredictOutcome.Completed(result.delivered()));
    }
    // The body of a non-2xx is best-effort: the status answers the verdict, but warnings can
    // still ride along.
    Optional<JsonObject> answer = LenientJson.object(reply.text());
    answer.ifPresent(context.replies()::warnings);
    String reason = "predict HTTP " + reply.status();
    // Only a 409 carrying reinit or SESSION_UNKNOWN replaces the session; a bare 409 ends as a
    // plain decline.
    if (status == StatusClass.CONFLICT && answer.map(PredictChannel::asksForNewSession).orElse(false)) {
      // The backend no longer knows this session; the degraded state takes care of replacing it.
      degraded.sessionUnknown(route);
      return new PredictOutcome.Failed(reason + " (session unknown)");
    }
    switch (status) {
      case NO_SUCH_ENDPOINT, METHOD_NOT_ALLOWED -> {
        context.console()
            .cause("backend does not support predict-stream - update the inference backend");
        // A 404 settles the whole route; a 405 is about the method only.
        if (status == StatusClass.NO_SUCH_ENDPOINT) {
          degraded.notFound(reason, target);
        }
      }
      case AUTH -> {
        context.console().authFailure(reason);
        degraded.markDisconnected();
      }
      case QUOTA -> degraded.quotaExceeded();
      case BACKEND_FAULT -> {
        degraded.backendFault(reason, target);
      }
      case CONFLICT -> context.console().cause("predict refused: " + reason);
      default -> {
        // An undocumented code is stated flat, without an "update the backend" hint.
        context.console().cause("predict refused: " + reason);
      }
    }
    // A 409 is declined with the reply's own code, or CONFLICT when none is found; a body
    // {"error":{"code":"X"}} declines with X.
    return status == StatusClass.CONFLICT
        ? PredictOutcome.Failed.declined(
            reason, answer.flatMap(PredictChannel::errorCode).orElse(CONFLICT))
        : new PredictOutcome.Failed(reason);
  }

  /** The code of an error reply: {@code error.code}, else a flat {@code code}, else a flat
   * {@code error} string. */
  private static Optional<String> errorCode(JsonObject answer) {
    // Each fallback is tried only when the lookup before it yields nothing.
    return answer
        .object("error")
        .flatMap(error -> error.string("code"))
        .or(() -> answer.string("code"))
        .or(() -> answer.string("error"));
  }

  /** Whether an error reply asks for a new session: a {@code reinit} flag, or an
   * {@code error.code} of {@code SESSION_UNKNOWN}. */
  private static boolean asksForNewSession(JsonObject answer) {
    // A missing reinit flag counts as false.
    boolean reinit = answer.bool("reinit").orElse(false);
    boolean unknown =
        answer
            .object("error")
            .flatMap(error -> error.string("code"))
            .filter(SESSION_UNKNOWN::equals)
            .isPresent();
    return reinit || unknown;
  }
}
