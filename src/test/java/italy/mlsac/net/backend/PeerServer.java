package italy.mlsac.net.backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Another server on the same network, talking to the backend the plug-in under test uses (reached only through
 * {@code -Dmlsac.backend.override}), with the bodies the plug-in itself writes.
 */
public final class PeerServer {
    private final String name;
    private String session = "";

    public PeerServer(String name) {
        this.name = name;
    }

    /** Opens an inter-server session from another address. */
    public PeerServer init(String key) {
        String reply = call("init", null, "{\"apiKey\":\"" + key + "\"," + identity() + "}");
        session = reply.replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        return this;
    }

    /** Reports an alert on one of its own players. */
    public void alert(String key, String player, String model, double probability, int vl) {
        call("events", key, "{" + identity() + ",\"sessionId\":\"" + session + "\",\"type\":\"alert\",\"playerName\":\""
                + player + "\",\"model\":\"" + model + "\",\"probability\":" + probability + ",\"buffer\":12,\"violationLevel\":"
                + vl + ",\"action\":\"alert\"}");
    }

    /** Asks for updates as a build of the given version. */
    public static void checkUpdates(String version) {
        call("plugin/update?java=21&version=" + version, null, null);
    }

    private String identity() {
        return "\"serverName\":\"" + name + "\",\"serverIp\":\"10.0.0.9\",\"serverPort\":25566,\"interServer\":true";
    }

    private static String call(String path, String key, String json) {
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create(System.getProperty("mlsac.backend.override") + "/api/v1/" + path));
        if (key != null) request.header("X-API-Key", key);
        request = json == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(json));
        try (HttpClient client = HttpClient.newHttpClient()) {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (InterruptedException stop) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(stop);
        }
    }
}
