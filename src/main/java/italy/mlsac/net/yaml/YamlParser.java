package italy.mlsac.net.yaml;

import java.util.Map;

/**
 * Converts YAML text to a map and writes a map back out as block text.
 */
public interface YamlParser {

	Map<String, Object> parse(String text) throws YamlFormatException;

	String dumpBlock(Map<String, Object> values);
}
