package italy.mlsac.net.backend.session;

import italy.mlsac.net.json.JsonObject;

/**
 * The observer that sees a backend reply's side-channel fields before the verdicts are published:
 * warnings and inter-server events.
 */
public interface ReplyInspector {

  /**
   * A do-nothing inspector for callers that want no warnings or events reported.
   */
  ReplyInspector NONE = new ReplyInspector() {
    @Override
    public void warnings(JsonObject reply) {}

    @Override
    public void interServerEvents(JsonObject reply) {}
  };

  /** @param reply a reply's envelope or a single body line of a streamed reply */
  void warnings(JsonObject reply);

  /** @param reply a reply's envelope or a single body line of a streamed reply */
  void interServerEvents(JsonObject reply);
}
