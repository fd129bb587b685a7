package italy.mlsac.net.banimation;

import italy.mlsac.net.logbook.Logbook;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The set of loaded ban animations, addressable by name. A malformed file is logged
 * and skipped on its own, never blocking the rest.
 */
public final class AnimationLibrary {

  /** The name of the default animation. */
  public static final String DEFAULT_ANIMATION = "classic_ban";

  /** Builds a {@link AnimationScript} from a raw document. */
  private final ScriptReader reader;

  /** Reports skipped files. */
  private final Logbook log;

  /** The loaded animations, keyed by name, swapped whole on (re)load. */
  private volatile Map<String, AnimationScript> scripts = Map.of();

  /**
   * Builds an empty library backed by the given reader and log, loaded later through {@link #load}.
   *
   * @param reader builds each {@link AnimationScript} from a raw document
   * @param log    reports skipped files
   */
  public AnimationLibrary(ScriptReader reader, Logbook log) {
    this.reader = reader;
    this.log = log;
  }

  /**
   * Loads every animation file, replacing anything loaded before. A file that fails to
   * parse is logged and skipped without stopping the rest.
   *
   * @param files the files to load, name plus lazy document
   * @return how many animations are now loaded
   */
  public int load(List<AnimationFile> files) {
    Map<String, AnimationScript> loaded = new TreeMap<>();
    for (AnimationFile file : files) {
      // The extension check ignores case, so ".YML" loads too.
      if (!file.fileName().toLowerCase(Locale.ROOT).endsWith(".yml")) {
        continue; // a scratch file or .DS_Store is not an animation, not an error
      }
      try {
        // The document supplier is called inside the try, so a file that fails to read is logged
        // and skipped like one that fails to parse.
        AnimationScript script = reader.read(file.fileName(), file.document().get());
        // Keyed by the script's own name, not the file name. A later file with the same name
        // replaces an earlier one.
        loaded.put(script.name(), script);
      } catch (RuntimeException failure) {
        log.warn("[Animation] Failed to load " + file.fileName()
            + ": " + failure.getMessage());
      }
    }
    // The whole map is swapped at once, so lookups see either the old set or the new one, never a
    // half-loaded mix.
    scripts = Map.copyOf(loaded);
    return loaded.size();
  }

  /**
   * Looks an animation up by its lowercased name. A stand-in resolves to the animation it
   * plays instead, unless that one is a stand-in too.
   *
   * @param name the animation name, or {@code null} for none
   * @return the animation to play; empty when absent
   */
  public Optional<AnimationScript> find(String name) {
    return named(name).flatMap(script -> script.playsInstead().isPresent()
        ? named(script.playsInstead().get()).filter(stand -> stand.playsInstead().isEmpty())
        : Optional.of(script));
  }

  /** Looks a literal animation up by name, live or stand-in alike. */
  private Optional<AnimationScript> named(String name) {
    // A null name finds nothing rather than throwing.
    return name == null ? Optional.empty()
        : Optional.ofNullable(scripts.get(name.toLowerCase(Locale.ROOT)));
  }

  /**
   * The loaded animation names in alphabetical order.
   *
   * @return the sorted animation names
   */
  public List<String> names() {
    // Re-sorted because Map.copyOf does not keep the TreeMap's order.
    return new TreeMap<>(scripts).keySet().stream().toList();
  }

  /**
   * How many animations are currently loaded.
   *
   * @return the loaded-animation count
   */
  public int size() {
    return scripts.size();
  }
}
