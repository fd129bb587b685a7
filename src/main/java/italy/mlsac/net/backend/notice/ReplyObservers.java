package italy.mlsac.net.backend.notice;

import italy.mlsac.net.backend.session.ReplyInspector;
import italy.mlsac.net.json.JsonObject;

/**
 * A {@link ReplyInspector} that fans the decoded reply out to the duplicate-name alarm and the
 * inter-server feed.
 */
public final class ReplyObservers implements ReplyInspector {

    /**
     * Both observers get the whole reply. Each reads only its own block and does nothing when that
     * block is absent.
     */
    private final SharedNameAlarm duplicateNames;
    private final InterServerFeed interServer;

    public ReplyObservers(SharedNameAlarm duplicateNames, InterServerFeed interServer) {
        this.duplicateNames = duplicateNames;
        this.interServer = interServer;
    }

    @Override
    public void warnings(JsonObject reply) {
        duplicateNames.inspect(reply);
    }

    @Override
    public void interServerEvents(JsonObject reply) {
        interServer.accept(reply);
    }
}
