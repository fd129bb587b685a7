package italy.mlsac.net.alerting;

import java.util.Optional;
import java.util.OptionalDouble;

/**
 * One inbound inter-server event with its optional fields, from which
 * {@link RemoteServerFlag#from} decides whether it is a flag or a report.
 */
public record RemoteEvent(
        String eventId,
        Optional<String> type,
        Optional<String> model,
        Optional<String> action,
        Optional<String> hostLabel,
        Optional<String> playerNick,
        OptionalDouble offenceLevel,
        OptionalDouble vl,
        double probability,
        double buffer,
        boolean carriesReportFields) {}
