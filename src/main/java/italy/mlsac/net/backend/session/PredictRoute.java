package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.wire.UltraWire;

import java.util.Optional;

/**
 * The routing half of a predict call, captured as a pair so a mid-flight model switch can never
 * compose one session's token with another session's wire shape.
 */
public record PredictRoute(Optional<String> sessionKey, UltraWire wire) {}
