/*
 * Lists the six shipped animation files as AnimationFile entries. Each entry carries a supplier
 * that reads and parses its resource only when that supplier is called. get builds a new list on
 * every call, and no parsed document is kept here.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.banimation.AnimationFile;
import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.yaml.YamlFormatException;
import italy.mlsac.net.yaml.YamlParser;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The bundled punishment animations, parsed from jar resources on demand. */
public final class BundledAnimations implements Supplier<List<AnimationFile>> {

  private static final String FOLDER = "animations/";
  private static final List<String> SHIPPED = List.of(
      "classic_ban.yml", "dramatic_ban.yml", "rainbow_ban.yml",
      "warden_ban.yml", "firework_ban.yml", "shaxed.yml");

  private final ResourceSource resources;
  private final YamlParser yaml;

  public BundledAnimations(ResourceSource resources, YamlParser yaml) {
    this.resources = resources;
    this.yaml = yaml;
  }

  @Override
  public List<AnimationFile> get() {
    // Each name is used twice: as the AnimationFile name and under FOLDER as the resource path, so
    // "classic_ban.yml" is read from "animations/classic_ban.yml".
    return SHIPPED.stream()
        .map(name -> new AnimationFile(name, () -> document(name)))
        .toList();
  }

  /** A missing or malformed bundled file is treated as a failure, not a condition. */
  private Map<?, ?> document(String name) {
    String text = resources.text(FOLDER + name)
        .orElseThrow(() -> new IllegalStateException("Bundled animation " + name + " is missing"));
    // A YAML error is rethrown unchecked with the file name and the parser's message, keeping the
    // parser error as cause.
    try {
      return yaml.parse(text);
    } catch (YamlFormatException invalid) {
      throw new IllegalStateException(
          "Bundled animation " + name + " is unreadable: " + invalid.getMessage(), invalid);
    }
  }
}
