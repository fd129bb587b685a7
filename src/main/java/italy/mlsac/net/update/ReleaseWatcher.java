/*
 * Polls an update endpoint on a repeating background task and records whether the reply names a
 * newer version, without acting on it. start checks the build string and the primary address, then
 * schedules checkOnce every CADENCE_TICKS. Each check sends a GET to the preferred endpoint and,
 * if that fails as unreachable and the reserve is usable, retries once on the other endpoint. read
 * parses the reply into the volatile fields that availableVersion exposes, and the unanswered flag
 * keeps at most one request in flight.
 */
package italy.mlsac.net.update;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpCall;
import italy.mlsac.net.backend.http.HttpHeader;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.http.HttpTransport;
import italy.mlsac.net.backend.http.TransportFailure;
import italy.mlsac.net.backend.session.LenientJson;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Periodically asks the backend whether a newer plugin build exists, and
 * notes it. It never installs anything.
 */
public final class ReleaseWatcher {
        /**
         * Repeat period in scheduler ticks, passed to TaskTiming.repeating in start.
         */
        public static final long CADENCE_TICKS = 6000L;
        private static final Duration READ_TIMEOUT = Duration.ofSeconds(45);
        /**
         * Path suffix that base appends unless the configured address already ends with it.
         */
        private static final String API_ROOT = "/api/v1";

        private final TaskScheduler scheduler;
        private final HttpTransport transport;
        private final PluginLog log;
        private final BackendAddress address;
        private final Supplier<Endpoint> preferred;
        private final String buildVersion;
        private final int javaChannel;
        private final BooleanSupplier enabled;
        /**
         * Set by compareAndSet when a check starts and cleared in the whenComplete finally block,
         * so a timer run that fires while a request is pending returns without sending another.
         */
        private final AtomicBoolean unanswered = new AtomicBoolean();

        /** Version noted at the last check. */
        private volatile Optional<String> available = Optional.empty();
        /** Last announced version, so each new one is announced exactly once. */
        private volatile String announced = "";
        /**
         * Guarded by the synchronized start and stop; null before start, after stop, or when start
         * declined to schedule.
         */
        private TaskTicket timer;

    public ReleaseWatcher(
                TaskScheduler scheduler, HttpTransport transport,
                PluginLog log, String endpoint, String buildVersion, int javaChannel,
                BooleanSupplier enabled) {
                // Builds the address from the single endpoint string with an empty second
                // argument, and always tries Endpoint.PRIMARY first.
                this(scheduler, transport, log, BackendAddress.of(endpoint, ""),
                                () -> Endpoint.PRIMARY, buildVersion, javaChannel, enabled);
        }

    public ReleaseWatcher(
                TaskScheduler scheduler, HttpTransport transport, PluginLog log,
                BackendAddress address, Supplier<Endpoint> preferred, String buildVersion,
                int javaChannel, BooleanSupplier enabled) {
                this.scheduler = scheduler;
                this.transport = transport;
                this.log = log;
                this.address = address;
                this.preferred = preferred;
                this.buildVersion = buildVersion;
                this.javaChannel = javaChannel;
                this.enabled = enabled;
        }

    public synchronized void start() {
                // Dev builds never check for updates.
                if (buildVersion.toLowerCase(Locale.ROOT).contains("dev")) return;
                String base = base(Endpoint.PRIMARY);
                // Only the primary base is tested here, and start gives up only when that base is
                // not https and the address also reports plaintextRemote.
                if (!base.toLowerCase(Locale.ROOT).startsWith("https://") && address.plaintextRemote()) {
                        // Refuse plain-http backends other than loopback.
                        log.warn(LogTopic.UPDATER, "Update checks are off: " + base + " is"
                                + " not an https:// address");
                        return;
                }
                // An initial delay of 0 runs the first check at once on the background lane.
                timer = scheduler.submit(
                        TaskLane.BACKGROUND,
                        TaskTiming.repeating(0L, CADENCE_TICKS),
                        this::checkOnce);
        }

    public synchronized void stop() {
                // Calling stop twice or before start does nothing, and the noted version and
                // announced value are kept.
                if (timer != null) {
                        timer.cancel();
                        timer = null;
                }
        }

    public Optional<String> availableVersion() {
                // Empty until a check succeeds, and reset to empty by a non-200 reply or a reply
                // without an update; a transport failure leaves the last value in place.
                return available;
        }

        /** The check URI on the primary endpoint. */
        public URI requestUri() {
                return requestUri(Endpoint.PRIMARY);
        }

        public URI requestUri(Endpoint endpoint) {
                return URI.create(base(endpoint) + "/plugin/update"
                        + "?java=" + javaChannel
                        + "&version=" + URLEncoder.encode(buildVersion, StandardCharsets.UTF_8));
        }

    void checkOnce() {
                // A disabled run returns before touching the flag, so it never blocks a later
                // check.
                if (!enabled.getAsBoolean() || !unanswered.compareAndSet(false, true)) return;
                // Read once so the fallback targets whichever endpoint was not tried first.
                Endpoint first = preferred.get();
                // Starting from a completed future means an exception thrown inside ask still
                // completes the chain exceptionally, so the finally block below still clears the
                // flag.
                CompletableFuture.completedFuture(first).thenCompose(this::ask)
                        .exceptionallyCompose(error -> unreachable(error) && reserveUsable()
                                ? ask(first == Endpoint.RESERVE ? Endpoint.PRIMARY : Endpoint.RESERVE)
                                : CompletableFuture.failedFuture(error))
                        .whenComplete((reply, error) -> {
                                try {
                                        if (error != null) {
                                                log.warn(LogTopic.UPDATER, "Failed to check for update: "
                                                        + TransportFailure.of(error).kind());
                                                // Returning here leaves the previously noted version
                                                // unchanged.
                                                return;
                                        }
                                        read(reply);
                                } finally {
                                        // Runs even if read throws, so the next timer run can send
                                        // a new request.
                                        unanswered.set(false);
                                }
                        });
    }

    private void read(HttpReply reply) {
                if (reply.status() != 200) {
                        available = Optional.empty();
                        return;
                }
                // The reply must parse as an object with success true and a data object; anything
                // else, including malformed text, yields an empty version.
                Optional<JsonObject> data = LenientJson.object(reply.text())
                        .filter(root -> root.bool("success").orElse(false))
                        .flatMap(root -> root.object("data"));
                // For example, {"success":true,"data":{"updateAvailable":true,"version":"2.0"}}
                // gives "2.0", while updateAvailable false or a missing version gives empty.
                Optional<String> version = data
                        .filter(d -> d.bool("updateAvailable").orElse(false))
                        .flatMap(d -> d.string("version"));
                available = version;
                // announced is not cleared when the version goes empty, so the same version
                // showing up again is not logged a second time.
                version.filter(v -> !v.equals(announced)).ifPresent(v -> {
                        announced = v;
                        log.warn(LogTopic.UPDATER, "MLSAC " + v + " is available");
                });
        }

    private CompletableFuture<HttpReply> ask(Endpoint endpoint) {
                // Headers are rebuilt on every call and carry the build version in the User-Agent.
                List<HttpHeader> headers = List.of(
                        new HttpHeader("User-Agent", "MLSAC-Plugin-Updater/" + buildVersion),
                        new HttpHeader("Accept", "application/json"));
                return transport.send(HttpCall.get(requestUri(endpoint), headers, READ_TIMEOUT, Integer.MAX_VALUE));
        }

    private boolean reserveUsable() {
                // This is stricter than start: the reserve must be reported as distinct from the
                // primary and must be https, with no allowance for plaintext addresses.
                return address.reserveDistinct() && base(Endpoint.RESERVE).toLowerCase(Locale.ROOT).startsWith("https://");
        }

    private static boolean unreachable(Throwable error) {
                return TransportFailure.of(error).kind().unreachable();
        }

    private String base(Endpoint endpoint) {
                String trimmed = address.base(endpoint).trim();
                while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
                return trimmed.endsWith(API_ROOT) ? trimmed : trimmed + API_ROOT;
        }
}
