package italy.mlsac.net.config;

/** One log-worthy observation during assembly — never thrown, never fatal. */
public record ConfigIssue(LayerSource source, String path, String reason, IssueSeverity severity) {}
