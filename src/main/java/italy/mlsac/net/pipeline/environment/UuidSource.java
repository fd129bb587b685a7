package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

/** A fresh identifier for the given purpose. */
public interface UuidSource {
    /**
     * Each call asks for a new id, and the purpose is the only input.
     */
    UUID next(UuidPurpose purpose);
}
