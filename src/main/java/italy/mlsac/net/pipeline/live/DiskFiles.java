package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.pipeline.environment.DataFolder;
import italy.mlsac.net.pipeline.environment.PlatformText;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File access under the plugin's data folder, plus the platform's
 * line separator and default charset.
 */
public final class DiskFiles implements DataFolder, PlatformText {

    /**
     * The data folder the paths resolve under.
     */
    private final italy.mlsac.net.storage.DataFolder root;

    /**
     * @param root the data folder the paths resolve under
     */
    public DiskFiles(italy.mlsac.net.storage.DataFolder root) {
        this.root = root;
    }

    @Override
    public boolean exists(String relativePath) {
        return Files.exists(root.resolve(relativePath));
    }

    @Override
    public void write(String relativePath, byte[] content) throws IOException {
        Path target = root.resolve(relativePath);
        Path parent = target.getParent();
        // getParent is null for a single-element path. Otherwise missing folders are created
        // first, so the write does not fail with NoSuchFileException, and folders that already
        // exist are left as they are.
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // With no open options, the file is created or truncated, so any existing content is fully
        // replaced.
        Files.write(target, content);
    }

    @Override
    public String lineSeparator() {
        return System.lineSeparator();
    }

    @Override
    public Charset defaultCharset() {
        return Charset.defaultCharset();
    }
}
