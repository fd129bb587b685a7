package italy.mlsac.net.backend.session;

/** A freshly opened session and the resources it holds, handed over as one unit that can later be
 * closed. */
public record RunningSession(
    BackendSession session, AutoCloseable resources) {}
