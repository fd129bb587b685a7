package italy.mlsac.net.resource;

import java.util.Optional;

/**
 * Reads bundled resources, so the classes that consume them never see the
 * mechanism.
 */
public interface ResourceSource {

    /** Text read as UTF-8, or empty when the resource is absent. */
    Optional<String> text(String path);

    /** Raw bytes, or empty when the resource is absent. */
    Optional<byte[]> bytes(String path);
}
