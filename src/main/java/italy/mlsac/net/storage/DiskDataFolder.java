/*
 * Reads and writes UTF-8 text files under one root directory, turning each relative path into a
 * normalised path beneath that root. Each write goes to a temp file beside the target, which then
 * replaces the target. Writes and moves create missing parent directories first.
 */
package italy.mlsac.net.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

/**
 * {@link DataFolder} backed by a real filesystem directory.
 *
 * <p>Writes land in a sibling temp file and then move into place, atomically where the
 * filesystem supports it.
 */
public final class DiskDataFolder implements DataFolder {

  private final Path root;

  public DiskDataFolder(Path root) {
    this.root = root;
  }

  @Override
  public Optional<String> readText(String relative) throws IOException {
    Path file = resolve(relative);
    if (!Files.isRegularFile(file)) {
      return Optional.empty();
    }
    return Optional.of(Files.readString(file, StandardCharsets.UTF_8));
  }

  @Override
  public void writeText(String relative, String content) throws IOException {
    Path target = resolve(relative);
    Files.createDirectories(target.getParent());
    // For a target named scores.json the temp file is scores.json.tmp in the same directory, so
    // the final move stays on one filesystem.
    Path temp = target.resolveSibling(target.getFileName() + ".tmp");
    Files.writeString(temp, content, StandardCharsets.UTF_8);
    try {
      Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (AtomicMoveNotSupportedException notAtomic) {
      Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @Override
  public boolean isFile(String relative) {
    return Files.isRegularFile(resolve(relative));
  }

  @Override
  public void move(String from, String to) throws IOException {
    Path target = resolve(to);
    Files.createDirectories(target.getParent());
    Files.move(resolve(from), target, StandardCopyOption.REPLACE_EXISTING);
  }

  @Override
  public void deleteDirectoryIfEmpty(String relative) throws IOException {
    Path directory = resolve(relative);
    if (!Files.isDirectory(directory)) {
      return;
    }
    // try-with-resources closes the stream before the delete, and any entry, file or subdirectory,
    // keeps the directory in place.
    try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
      if (entries.iterator().hasNext()) {
        return;
      }
    }
    Files.delete(directory);
  }

  @Override
  public void ensureDirectory(String relative) throws IOException {
    Files.createDirectories(resolve(relative));
  }

  @Override
  public Path resolve(String relative) {
    // normalize collapses dot segments, so "a/../b" resolves to the root's b.
    return root.resolve(relative).normalize();
  }
}
