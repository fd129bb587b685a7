package italy.mlsac.net.storage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

/**
 * A data directory addressed by relative paths.
 */
public interface DataFolder {

  /** Reads a file under the folder, or empty when it is not a regular file. */
  Optional<String> readText(String relative) throws IOException;

  /** Writes a file under the folder, creating parent directories. */
  void writeText(String relative, String content) throws IOException;

  /** Whether a regular file is stored at the given path. */
  boolean isFile(String relative);

  /** Moves a file within the folder, overwriting the destination. */
  void move(String from, String to) throws IOException;

  /** Removes a directory when nothing remains beneath it; a missing directory is success. */
  void deleteDirectoryIfEmpty(String relative) throws IOException;

  /** Ensures a directory exists, creating it and any missing parents. */
  void ensureDirectory(String relative) throws IOException;

  /** The real path behind a relative one. */
  Path resolve(String relative);
}
