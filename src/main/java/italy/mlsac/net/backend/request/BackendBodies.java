/*
 * Builds the JSON request bodies sent to the backend, each serialised as compact UTF-8 bytes.
 * Every body starts from base, which carries the build version, the generation mark and the server
 * identity. withSession and withOnline then add the optional session id and player count, and each
 * public method appends its own fields. Alert and punish bodies share the Incident record so they
 * carry the same keys, while suppression and prediction bodies are assembled inline. One
 * JsonWriter held in a field serves every call.
 */
package italy.mlsac.net.backend.request;

import italy.mlsac.net.json.JsonArray;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonObjectBuilder;
import italy.mlsac.net.json.JsonString;
import italy.mlsac.net.json.JsonValue;
import italy.mlsac.net.json.JsonWriter;
import italy.mlsac.net.telemetry.ClientDistribution;
import italy.mlsac.net.telemetry.ServerEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class BackendBodies {

    private static final String ALERT = "alert";
    private static final String PUNISH = "punish";
    private static final String SUPPRESS = "suppress";
    /**
     * Slack added to the size hint passed to writeUtf8, covering the fields around the window or
     * data array.
     */
    private static final int ENVELOPE_CHARS = 1024;
    /**
     * Per-element allowance in that hint, so 100 numbers give 100 * 12 + 1024 = 2224.
     */
    private static final int CHARS_PER_NUMBER = 12;

    private final JsonWriter writer = JsonWriter.compact();

    public byte[] init(RequestIdentity identity, String accessKey, int online) {
        JsonObjectBuilder body = base(identity).put("apiKey", accessKey);
        return write(withOnline(body, online));
    }

    public byte[] init(RequestIdentity identity, String accessKey, int online, int ultraWire) {
        return init(identity, accessKey, online, ultraWire, ServerEnvironment.UNKNOWN);
    }

    public byte[] init(RequestIdentity identity, String accessKey, int online,
                       int ultraWire, ServerEnvironment environment) {
        JsonObjectBuilder body = base(identity).put("apiKey", accessKey);
        withOnline(body, online).put("ultraWire", ultraWire);
        // The environment block is appended last, and only when the environment is non-null and
        // known.
        return write(TelemetryFields.appendEnvironment(body, environment));
    }

    public byte[] status(RequestIdentity identity, Optional<String> session, int online) {
        return status(identity, session, online, ClientDistribution.EMPTY);
    }

    public byte[] status(RequestIdentity identity, Optional<String> session, int online,
                         ClientDistribution clients) {
        JsonObjectBuilder body = withOnline(withSession(base(identity), session), online);
        return write(TelemetryFields.appendClients(body, clients));
    }

    public byte[] poll(RequestIdentity identity, Optional<String> session) {
        return write(withSession(base(identity), session));
    }

    public byte[] alert(RequestIdentity identity, Optional<String> session, AlertReport report) {
        // Alerts always send level 0, action alert and an empty command, so their body has the
        // same keys as a punish body.
        Incident incident = new Incident(ALERT, report.player().toString(), report.playerNick(),
                report.model(), report.probability(), report.buffer(), 0, "alert", "");
        return write(incident.appendTo(withSession(base(identity), session)));
    }

    /**
     * The model comes from the report, which is unknown when the report was built without one.
     */
    public byte[] punish(RequestIdentity identity, Optional<String> session, PunishReport report) {
        Incident incident = new Incident(PUNISH, report.player().toString(), report.playerNick(),
                report.model(), report.probability(), report.buffer(),
                report.offenceLevel(), report.action(), report.command());
        return write(incident.appendTo(withSession(base(identity), session)));
    }

    public byte[] suppression(RequestIdentity identity, Optional<String> session,
                              SuppressionReport report) {
        // Each action becomes a JSON string element, in the report's order.
        List<JsonValue> actions = new ArrayList<>(report.actions().size());
        for (String action : report.actions()) {
            actions.add(new JsonString(action));
        }
        // The UUID is written under both playerUuid and playerId, as Incident does.
        JsonObjectBuilder body = withSession(base(identity), session)
                .put("type", SUPPRESS)
                .put("playerUuid", report.player().toString())
                .put("playerId", report.player().toString())
                .put("playerName", report.playerNick())
                .put("probability", report.probability())
                .put("buffer", report.buffer())
                .put("trigger", report.trigger().wireName())
                .put("level", report.level())
                .put("actions", new JsonArray(actions));
        return write(body);
    }

    public byte[] predict(RequestIdentity identity, Optional<String> session,
                          WindowSubmission request) {
        // Encoded once and reused for both the body and the size hint; a 3000-byte window gives
        // 4000 Base64 characters and a hint of 5024.
        String window = request.windowBase64();
        JsonObjectBuilder body = withSession(base(identity), session)
                .put("playerData", window)
                .put("playerUuid", request.player().toString())
                .put("playerName", request.playerNick());
        return writer.writeUtf8(body.build(), window.length() + ENVELOPE_CHARS);
    }

    public byte[] predictScrambled(RequestIdentity identity, Optional<String> session,
                                   WindowSubmission request, int wireVersion, JsonArray data) {
        JsonObjectBuilder body = withSession(base(identity), session)
                .put("wire_version", wireVersion)
                .put("data", data)
                .put("playerUuid", request.player().toString())
                .put("playerName", request.playerNick());
        return writer.writeUtf8(body.build(),
                data.elements().size() * CHARS_PER_NUMBER + ENVELOPE_CHARS);
    }

    /**
     * Writes an empty object with no identity or session fields.
     */
    public byte[] emptyObject() {
        return write(JsonObject.builder());
    }

    /**
     * Platform kind is sent under both serverFamily and family, and preset is added only when
     * present.
     */
    private static JsonObjectBuilder base(RequestIdentity identity) {
        JsonObjectBuilder body = JsonObject.builder()
                .put("pluginVersion", identity.buildVersion())
                .put("pluginGeneration", RequestIdentity.GENERATION_MARK)
                .put("interserverEventsSupported", true)
                .put("serverName", identity.hostLabel())
                .put("serverFamily", identity.platformKind())
                .put("family", identity.platformKind())
                .put("serverIp", identity.serverIp())
                .put("serverPort", identity.serverPort())
                .put("interServer", identity.interServer());
        identity.preset().ifPresent(name -> body.put("preset", name));
        return body;
    }

    /**
     * With no session the sessionId key is omitted rather than written as null.
     */
    private static JsonObjectBuilder withSession(JsonObjectBuilder body, Optional<String> session) {
        session.ifPresent(id -> body.put("sessionId", id));
        return body;
    }

    private static JsonObjectBuilder withOnline(JsonObjectBuilder body, int online) {
        // The same count is written under both onlinePlayers and onlineCount.
        return body.put("onlinePlayers", online).put("onlineCount", online);
    }

    private byte[] write(JsonObjectBuilder body) {
        return writer.writeUtf8(body.build());
    }

    /**
     * Holds the fields shared by alert and punish bodies; level is written as both vl and
     * violationLevel.
     */
    private record Incident(
            String type,
            String playerUuid,
            String nick,
            String model,
            double probability,
            double buffer,
            long level,
            String action,
            String command) {

        JsonObjectBuilder appendTo(JsonObjectBuilder body) {
            return body.put("type", type)
                    .put("playerUuid", playerUuid)
                    .put("playerId", playerUuid)
                    .put("playerName", nick)
                    .put("model", model)
                    .put("probability", probability)
                    .put("buffer", buffer)
                    .put("vl", level)
                    .put("violationLevel", level)
                    .put("action", action)
                    .put("command", command);
        }
    }
}
