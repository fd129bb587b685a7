/*
 * Reads bundled resources through one class loader: bytes opens the named resource and reads it
 * whole, and text decodes those same bytes as UTF-8. Both calls report a missing resource as empty
 * and a read failure as an unchecked exception.
 */
package italy.mlsac.net.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

/**
 * Serves bundled resources straight out of the jar through one
 * {@link ClassLoader} and the standard resource calls.
 */
public final class ClasspathResources implements ResourceSource {

    private final ClassLoader loader;

    public ClasspathResources(final ClassLoader loader) {
        this.loader = Objects.requireNonNull(loader, "loader");
    }

    @Override
    public Optional<String> text(final String path) {
        return bytes(path).map(raw -> new String(raw, StandardCharsets.UTF_8));
    }

    @Override
    public Optional<byte[]> bytes(final String path) {
        // A null resource in try-with-resources is simply not closed, so the null check below is
        // reached without error when the loader finds nothing at the path.
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.of(in.readAllBytes());
        } catch (final IOException failure) {
            throw new UncheckedIOException("cannot read bundled resource " + path, failure);
        }
    }
}
