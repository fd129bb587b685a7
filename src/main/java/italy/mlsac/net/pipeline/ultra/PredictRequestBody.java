/*
 * Renders one JSON request for the predict server: fixed plugin and server fields, then optional
 * preset and session fields, then the window bytes as base64 with the player's UUID and name.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.json.CompactJsonObject;

import java.util.Base64;
import java.util.UUID;

/** Renders the JSON request body, with the player data base64-encoded. */
public record PredictRequestBody(
        String buildVersion, String hostLabel, String platformKind, String serverIp,
        int serverPort, boolean interServer, String preset, String sessionKey) {

    /** Plugin generation sent to the predict server. */
    private static final int GENERATION_MARK = 2;

    /**
     * Keys are added in a fixed order, and platformKind is written twice, under serverFamily and
     * family.
     */
    public String render(byte[] windowBytes, UUID player, String nick) {
        CompactJsonObject body = new CompactJsonObject()
                .text("pluginVersion", buildVersion)
                .integer("pluginGeneration", GENERATION_MARK)
                .bool("interserverEventsSupported", true)
                .text("serverName", hostLabel)
                .text("serverFamily", platformKind)
                .text("family", platformKind)
                .text("serverIp", serverIp)
                .integer("serverPort", serverPort)
                .bool("interServer", interServer);
        // An empty preset is dropped like a null one, while the session key is dropped only when
        // null, so an empty session id is still sent.
        if (preset != null && !preset.isEmpty()) {
            body.text("preset", preset);
        }
        if (sessionKey != null) {
            body.text("sessionId", sessionKey);
        }
        // The standard base64 alphabet with padding is used, so the payload is sent as a plain
        // JSON string.
        return body
                .text("playerData", Base64.getEncoder().encodeToString(windowBytes))
                .text("playerUuid", player.toString())
                .text("playerName", nick)
                .render();
    }
}
