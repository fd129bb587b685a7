package italy.mlsac.net.preset;

import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.session.LenientJson;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonValue;
import italy.mlsac.net.json.JsonWriter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Maps {@code GET /api/v1/plugin/config}'s answers onto {@link PresetAnswer}.
 *
 * <p>401 and 403 are a refused key, 404 and 405 a backend without the
 * endpoint. A successful answer carries a {@code data} object that holds
 * either a {@code config} object or a {@code reason} for its absence.
 */
public final class PresetAnswerReader {

    /**
     * 32 hex digits are the first 16 of SHA-256's 32 bytes; the full hex digest has 64.
     */
    private static final int HASH_HEX_LENGTH = 32;

    /** The verdict for one HTTP reply. */
    public PresetAnswer read(HttpReply reply) {
        int status = reply.status();
        // Checked before success() so that a refused key and a missing endpoint get their own
        // verdicts instead of the generic HTTP failure.
        if (status == 401 || status == 403) {
            return new PresetAnswer.Failed("HTTP " + status, true);
        }
        if (status == 404 || status == 405) {
            return new PresetAnswer.Unavailable(MissingReason.NO_ENDPOINT);
        }
        if (!reply.success()) {
            return new PresetAnswer.Failed("HTTP " + status, false);
        }

        // An unparsable body and a body without a data object both end here as a routine failure,
        // not as a missing preset.
        Optional<JsonObject> data = LenientJson.object(reply.text())
                .flatMap(root -> root.object("data"));
        if (data.isEmpty()) {
            return new PresetAnswer.Failed("answer without a data object", false);
        }

        Optional<JsonValue> config = data.get().get("config");
        // A config that is absent or not an object, such as null or an array, means nothing to
        // apply. A missing reason then maps to NOTHING_USABLE.
        if (config.isEmpty() || !(config.get() instanceof JsonObject configObject)) {
            return new PresetAnswer.Unavailable(
                    MissingReason.fromBackend(data.get().string("reason").orElse("")));
        }

        // An empty hash counts as absent. The local digest keeps change detection working when the
        // backend sends no hash.
        String hash = data.get().string("hash").filter(value -> !value.isEmpty())
                .orElseGet(() -> digest(configObject));
        return new PresetAnswer.Delivered(
                data.get().string("preset"), hash, toPlainMap(configObject));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toPlainMap(JsonObject config) {
        Map<String, Object> plain = (Map<String, Object>) config.toPlain();
        return new LinkedHashMap<>(plain);
    }

    /**
     * A digest of the config for answers that do not carry one: the first
     * 32 hex digits of SHA-256 over the compact JSON.
     */
    static String digest(JsonObject config) {
        try {
            byte[] canonical = JsonWriter.compact().write(config).getBytes(StandardCharsets.UTF_8);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(canonical);
            return HexFormat.of().formatHex(hash).substring(0, HASH_HEX_LENGTH);
        } catch (NoSuchAlgorithmException missing) {
            throw new IllegalStateException("SHA-256 is not available", missing);
        }
    }
}
