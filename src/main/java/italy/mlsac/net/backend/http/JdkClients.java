package italy.mlsac.net.backend.http;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.Executor;

/** Builds the JDK HTTP/1.1 clients the transports send through. */
public final class JdkClients {

    private JdkClients() {
    }

    public static HttpClient build(Duration connectTimeout, Executor executor) {
        return HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(connectTimeout)
                .executor(executor)
                .build();
    }
}
