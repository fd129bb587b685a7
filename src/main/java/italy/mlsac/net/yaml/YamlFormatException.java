/*
 * Checked exception that YamlParser.parse declares for text it cannot parse, carrying a message
 * and a cause.
 */
package italy.mlsac.net.yaml;

public final class YamlFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public YamlFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
