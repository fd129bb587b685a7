/*
 * Holds one window as a record and turns it into the request body. json() builds the object with
 * fixed field names, encode() packs the grid into it, and body() writes it compactly as UTF-8
 * bytes. The shorter constructor fixes spec to "flare-grid-2" and channels to GridSpec.C.
 */
package italy.mlsac.net.crystal.score;

import italy.mlsac.net.crystal.grid.GridSpec;
import italy.mlsac.net.json.JsonNull;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonObjectBuilder;
import italy.mlsac.net.json.JsonWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.Map;

/**
 * One model window on the Flare wire.
 *
 * <p>The grid is sent as base64 of packed little-endian float32 values.
 */
public record FlareWindow(
    long windowId,
    long episodeId,
    String kind,
    String playerUuid,
    String playerName,
    long timeMillis,
    long triggerSeq,
    int tl,
    int length,
    int valid,
    float[] input,
    String pluginVersion,
    Map<String, Double> features,
    /** Sent under "preset" when present and not blank. */
    String preset,
    String spec,
    int channels) {

    /**
     * One compact writer is shared by every instance.
     */
    private static final JsonWriter WRITER = JsonWriter.compact();

    /** Constructor for the flare-grid-2 spec. */
    public FlareWindow(long windowId, long episodeId, String kind, String playerUuid, String playerName,
                       long timeMillis, long triggerSeq, int tl, int length, int valid, float[] input,
                       String pluginVersion, Map<String, Double> features, String preset) {
        this(windowId, episodeId, kind, playerUuid, playerName, timeMillis, triggerSeq, tl, length, valid,
            input, pluginVersion, features, preset,
            "flare-grid-2", GridSpec.C);
    }

    /** Base64 of the values packed as little-endian float32. */
    public static String encode(float[] values) {
        // Four bytes per float: 3 values give 12 bytes, which Base64 writes as 16 characters.
        ByteBuffer bb = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float v : values) {
            bb.putFloat(v);
        }
        return Base64.getEncoder().encodeToString(bb.array());
    }

    /**
     * "T" comes from GridSpec.T rather than from the record, while "C" comes from the channels
     * component.
     */
    public JsonObject json() {
        JsonObjectBuilder o = JsonObject.builder()
            .put("window_id", windowId)
            .put("episode_id", episodeId)
            .put("kind", kind)
            .put("kind_id", GridSpec.kindId(kind))
            .put("player_uuid", playerUuid)
            .put("player_name", playerName)
            .put("t", timeMillis)
            .put("trigger_seq", triggerSeq)
            .put("tl", tl)
            .put("length", length)
            .put("valid", valid)
            .put("T", GridSpec.T)
            .put("C", channels)
            .put("grid", encode(input))
            .put("plugin_version", pluginVersion)
            .put("spec_version", spec);
        // The features object is left out entirely when the map is null or empty.
        if (features != null && !features.isEmpty()) {
            // Null and non-finite cells are written as JSON null.
            JsonObjectBuilder f = JsonObject.builder();
            for (Map.Entry<String, Double> e : features.entrySet()) {
                Double v = e.getValue();
                // A NaN or infinite value becomes null here, the same as a missing cell.
                f.put(e.getKey(), v == null || !Double.isFinite(v) ? JsonNull.INSTANCE : JsonNumber.of(v));
            }
            o.put("features", f.build());
        }
        if (preset != null && !preset.isBlank()) o.put("preset", preset);
        // Always written as true.
        o.put("live", true);
        return o.build();
    }

    public byte[] body() {
        return WRITER.writeUtf8(json());
    }
}
