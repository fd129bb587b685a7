/*
 * Converts each alert from another server into one RemoteEvent and hands it to the feed; no state
 * is held beyond the feed.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.CrossServerFeed;
import italy.mlsac.net.alerting.RemoteEvent;
import italy.mlsac.net.backend.notice.InterServerAlert;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.stream.Stream;

/**
 * Forwards alerts received from other servers to the cross-server feed
 * as remote events.
 */
public final class CrossServerRelay {

  private final CrossServerFeed feed;

  public CrossServerRelay(CrossServerFeed feed) {
    this.feed = feed;
  }

  public void received(InterServerAlert alert) {
    // The five text fields are wrapped in this order, so a null becomes an empty Optional; the
    // indexes 0 to 4 below depend on this order.
    List<Optional<String>> labels = Stream.of(alert.type(), alert.model(), alert.action(),
            alert.hostLabel(), alert.playerNick())
        .map(Optional::ofNullable)
        .toList();
    // The offence level is always present, the following double is always empty, and the closing
    // false is fixed for relayed alerts.
    feed.receive(new RemoteEvent(alert.id(),
        labels.get(0), labels.get(1), labels.get(2), labels.get(3), labels.get(4),
        OptionalDouble.of(alert.offenceLevel()), OptionalDouble.empty(),
        alert.probability(), alert.buffer(), false));
  }
}
