/*
 * Builds a new running backend session from the core settings on each open call. Every call
 * creates two fresh worker pools: a backend pool sized from the processor count, whose executor
 * drives the pooled HTTP clients, and a one-worker encoder pool whose executor is handed to the
 * context. The access key is read once and placed both in the request headers and in the context.
 * The returned handle owns both pools and shuts them when closed.
 */
package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.http.JdkHttpTransport;
import italy.mlsac.net.backend.http.PooledClients;
import italy.mlsac.net.backend.http.WorkerPool;
import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.BackendHeaders;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.request.ServerAddress;
import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.clock.RandomSource;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.telemetry.ClientDistribution;
import italy.mlsac.net.telemetry.ServerEnvironment;

import java.time.Duration;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Makes the real session: owns the two pools a connection needs — a backend
 * one sized from the host's cores that carries the HTTP clients, and a
 * single-thread encoder one — and wraps everything into the context the
 * session runs on. Closing the running session closes both pools.
 */
public record JdkSessionSource(
        BackendAddress address,
        String buildVersion,
        Supplier<ServerAddress> server,
        TaskScheduler scheduler,
        Clock clock,
        RandomSource random,
        PluginLog log,
        IntSupplier connectedPlayers,
        ReplyInspector replies,
        ServerEnvironment environment,
        Supplier<ClientDistribution> clients) implements SessionSource {

    /**
     * Dial limit given to the pooled HTTP clients, which run on the backend pool's executor.
     */
    private static final Duration DIAL_LIMIT = Duration.ofSeconds(4);
    private static final String POOL_NAME = "backend";
    private static final String ENCODER_NAME = "encode";

    @Override
    public RunningSession open(CoreSettings core) {
        WorkerPool pool =
                new WorkerPool(POOL_NAME,
                        WorkerPool.backendSize(Runtime.getRuntime().availableProcessors()));
        WorkerPool encoder = new WorkerPool(ENCODER_NAME, 1);
        // Read once per open, so a later settings change reaches headers and context only on the
        // next open.
        String key = core.accessKey().value();
        // The server address supplier is sampled once here, so the request identity reflects the
        // server as it was at open time.
        BackendContext context = new BackendContext(
                address,
                RequestIdentity.of(buildVersion, core, server.get()),
                new BackendHeaders(buildVersion, key),
                new BackendBodies(),
                new JdkHttpTransport(new PooledClients(DIAL_LIMIT, pool.executor())),
                scheduler,
                clock,
                random,
                new BackendConsole(log, clock),
                connectedPlayers,
                replies,
                key,
                environment,
                clients,
                encoder.executor());
        // Closing the handle shuts the encoder pool first, then the backend pool that carries the
        // HTTP clients.
        return new RunningSession(new BackendSession(context), () -> {
            encoder.close();
            pool.close();
        });
    }
}
