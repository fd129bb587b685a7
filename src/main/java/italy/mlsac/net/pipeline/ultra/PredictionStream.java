package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.json.JsonNumber;
import italy.mlsac.net.pipeline.json.JsonReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads the server's streamed reply body into a list of model readings. */
public enum PredictionStream {
    /** Keeps only finite probabilities, all labelled as the Ultra model. */
    ULTRA {
        @Override
        void collect(List<Prediction> read, String model, double score) {
            if (Double.isFinite(score)) {
                read.add(new Prediction(ULTRA_MODEL, score));
            }
        }
    },

    /** Keeps every reading under the model name it arrived with. */
    LEGACY {
        @Override
        void collect(List<Prediction> read, String model, double score) {
            // Null model names and non-finite scores are kept as they arrived.
            read.add(new Prediction(model, score));
        }
    };

    private static final String ULTRA_MODEL = "ultra";

    abstract void collect(List<Prediction> read, String model, double score);

    /** Parses one JSON object per line until a {@code done} record; {@code error}-typed lines are skipped. */
    public List<Prediction> read(String body) throws PredictionFailure {
        List<Prediction> read = new ArrayList<>();
        // The limit of -1 keeps trailing empty strings, which the blank check then skips. trim
        // also drops a carriage return left by CRLF lines.
        for (String line : body.split("\n", -1)) {
            String content = line.trim();
            if (content.isEmpty()) {
                continue;
            }
            Map<String, Object> event = JsonReader.parseObject(content);
            // A line without a string type counts as a prediction.
            String type = event.get("type") instanceof String value ? value : "prediction";
            if (type.equals("done")) {
                // Lines after done are never parsed.
                return read;
            }
            if (type.equals("error")) {
                continue;
            }
            // Only lines not typed error throw on a non-empty error field.
            if (event.get("error") instanceof String message && !message.isEmpty()) {
                throw new PredictionFailure(message);
            }
            // A missing or non-numeric probability reads as 0, which ULTRA keeps as finite.
            double score = event.get("probability") instanceof JsonNumber number ? number.asDouble() : 0;
            String model = event.get("model") instanceof String value ? value : null;
            collect(read, model, score);
        }
        // Without a done line, everything read so far is returned.
        return read;
    }
}
