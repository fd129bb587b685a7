package italy.mlsac.net.yaml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YamlParser over SnakeYAML (shipped by Paper). Only plain maps, lists and scalars are built; map
 * keys are turned into strings at every depth, so a rung key {@code 1:} reads as "1".
 */
public final class SnakeYamlParser implements YamlParser {

	@Override
	public Map<String, Object> parse(String text) throws YamlFormatException {
		Object document;
		try {
			// A Yaml instance is not thread-safe, so each call builds its own.
			document = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
		} catch (YAMLException invalid) {
			throw new YamlFormatException(invalid.getMessage(), invalid);
		}
		// An empty document is an empty map.
		if (document == null) {
			return new LinkedHashMap<>();
		}
		if (!(document instanceof Map<?, ?>)) {
			throw new YamlFormatException("the top level is not a mapping", null);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) withTextKeys(document);
		return map;
	}

	@Override
	public String dumpBlock(Map<String, Object> values) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		options.setAllowUnicode(true);
		options.setWidth(Integer.MAX_VALUE);
		return new Yaml(options).dump(values);
	}

	private static Object withTextKeys(Object value) {
		if (value instanceof Map<?, ?> map) {
			Map<String, Object> copy = new LinkedHashMap<>();
			map.forEach((key, child) -> copy.put(String.valueOf((Object) key), withTextKeys(child)));
			return copy;
		}
		if (value instanceof List<?> list) {
			List<Object> copy = new ArrayList<>(list.size());
			list.forEach(child -> copy.add(withTextKeys(child)));
			return copy;
		}
		return value;
	}
}
