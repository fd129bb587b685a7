/*
 * Captures the build and server details that BackendBodies.base writes into every backend body; of
 * builds one from the core settings and the server address.
 */
package italy.mlsac.net.backend.request;

import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.config.core.ServerIdentity;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public record RequestIdentity(
        String buildVersion,
        String hostLabel,
        String platformKind,
        String serverIp,
        int serverPort,
        boolean interServer,
        Optional<String> preset) {

    public static final int GENERATION_MARK = 2;

    /**
     * Rejects null for every reference component, including the preset Optional itself; an empty
     * Optional is allowed.
     */
    public RequestIdentity {
        Stream.of(buildVersion, hostLabel, platformKind, serverIp, preset)
                .forEach(Objects::requireNonNull);
    }

    public static RequestIdentity of(String buildVersion, CoreSettings core, ServerAddress server) {
        ServerIdentity identity = core.identity();
        // The ip goes through reportedIp, so a null or blank configured ip is sent as unknown.
        return new RequestIdentity(
                buildVersion,
                identity.name(),
                identity.family(),
                server.reportedIp(),
                server.port(),
                identity.interServer(),
                core.preset().bodyValue());
    }
}
