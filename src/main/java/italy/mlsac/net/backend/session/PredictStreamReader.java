package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.BackendVerdict;
import italy.mlsac.net.backend.VerdictListener;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonObject;

import java.util.Locale;
import java.util.Optional;

/**
 * Reads the NDJSON body of a predict-stream call: one JSON object per line, each value line
 * published as a {@link BackendVerdict} the moment it is parsed.
 *
 * <p>A line that is not a JSON object fails the call; a {@code "type":"done"} line ends the
 * stream; {@code "type":"error"} lines are skipped; a line with a non-empty {@code error} field
 * fails the call, keeping the verdicts published before it. Every parsed line is shown to the
 * {@link ReplyInspector} for warnings.
 */
public final class PredictStreamReader {

  /** Where each parsed line is shown for warnings. */
  private final ReplyInspector replies;

  /** @param replies the inspector fed every parsed line */
  public PredictStreamReader(ReplyInspector replies) {
    this.replies = replies;
  }

  /**
   * Reads a buffered NDJSON body.
   *
   * @param body the body text as received
   * @param listener receives every publishable value as it is parsed
   * @return how many values were delivered and whether the call failed mid-stream
   */
  public Result read(String body, VerdictListener listener) {
    int delivered = 0;
    // The -1 limit keeps trailing empty pieces, which the blank-line check skips; trimming also
    // lets CRLF-separated lines parse.
    for (String rawLine : body.split("\n", -1)) {
      String line = rawLine.trim();
      if (line.isEmpty()) {
        continue;
      }
      Optional<JsonObject> parsed = LenientJson.object(line);
      if (parsed.isEmpty()) {
        return Result.failed(delivered, "invalid response line");
      }
      JsonObject object = parsed.get();
      replies.warnings(object);
      // A line with no type is a prediction; case is ignored, so "DONE" also ends the stream.
      String type = object.string("type").orElse("prediction").toLowerCase(Locale.ROOT);
      if (type.equals("done")) {
        return Result.completed(delivered);
      }
      if (type.equals("error")) {
        // An error-typed line neither fails the call nor counts as delivered.
        continue;
      }
      Optional<String> error = object.string("error").filter(text -> !text.isEmpty());
      if (error.isPresent()) {
        return Result.failed(delivered, "prediction error: " + error.get());
      }
      // A missing probability publishes 0.0 and a missing model "unknown"; such a line still
      // counts as delivered.
      double probability = object.number("probability").map(JsonNumber::doubleValue).orElse(0.0);
      String model = object.string("model").orElse("unknown");
      listener.onVerdict(new BackendVerdict(model, probability));
      delivered++;
    }
    // End of body without the terminator: what was published counts as a completed call.
    return Result.completed(delivered);
  }

  /**
   * delivered counts verdicts already handed to the listener, on a failed result as well.
   */
  public record Result(int delivered, Optional<String> failure) {
    static Result completed(int delivered) {
      return new Result(delivered, Optional.empty());
    }

    static Result failed(int delivered, String reason) {
      return new Result(delivered, Optional.of(reason));
    }
  }
}
