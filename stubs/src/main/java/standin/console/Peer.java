// Another server on the same network (there is none here): it talks to the backend stand-in with the headers and
// bodies the plug-in itself writes (backend/request/BackendBodies, BackendHeaders, update/ReleaseWatcher), under its
// own server name, identified by 127.0.0.1 and a port of its own.
package standin.console;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class Peer {
    private final String name;
    private final int port;
    private final String backend;
    private final String version;

    /** A server NAME at 127.0.0.1:PORT running build VERSION, using the backend at backendPort. */
    Peer(String name, int port, int backendPort, String version) {
        this.name = name;
        this.port = port;
        this.backend = "http://127.0.0.1:" + backendPort + "/api/v1/";
        this.version = version;
    }

    /** Opens its own inter-server session and reports an alert on its player (alerts carry level 0). */
    void alert(String key, String player, double probability) {
        String reply = call("init", key, "\"apiKey\":\"" + key + "\",\"onlinePlayers\":1,\"onlineCount\":1");
        String session = reply.replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)).toString();
        call("events", key, "\"sessionId\":\"" + session + "\",\"type\":\"alert\",\"playerUuid\":\"" + id
                + "\",\"playerId\":\"" + id + "\",\"playerName\":\"" + player + "\",\"model\":\"pro\",\"probability\":"
                + probability + ",\"buffer\":0,\"vl\":0,\"violationLevel\":0,\"action\":\"alert\",\"command\":\"\"");
    }

    /** Asks for updates as its build does (no key). */
    void checkUpdates() {
        call("plugin/update?java=21&version=" + version, null, null);
    }

    /** A POST of the identity fields plus fields, or the updater's GET when fields is null; returns the reply body. */
    private String call(String path, String key, String fields) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(backend + path));
        if (key != null && !path.equals("init")) request.header("X-API-Key", key);
        if (fields == null) request.header("User-Agent", "MLSAC-Plugin-Updater/" + version).header("Accept", "application/json");
        else request.header("X-MLSAC-Plugin-Version", version).header("X-MLSAC-Plugin-Generation", "2")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"pluginVersion\":\""
                + version + "\",\"pluginGeneration\":2,\"interserverEventsSupported\":true,\"serverName\":\"" + name
                + "\",\"serverFamily\":\"default\",\"family\":\"default\",\"serverIp\":\"127.0.0.1\",\"serverPort\":" + port
                + ",\"interServer\":true," + fields + "}"));
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpResponse<String> reply = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            System.out.println("[peer " + name + "] " + path + " -> " + reply.statusCode() + " " + reply.body());
            return reply.body();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (InterruptedException stop) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(stop);
        }
    }
}
