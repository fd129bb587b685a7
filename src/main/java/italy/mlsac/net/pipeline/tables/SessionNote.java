package italy.mlsac.net.pipeline.tables;

/**
 * One extra key and value written into the session report as given.
 */
public record SessionNote(String key, String value) {
}
