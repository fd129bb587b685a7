package italy.mlsac.net.nametag;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The entity number and UUID a tag entity uses.
 *
 * @param entityNumber the wire entity number
 * @param uuid the UUID the entity carries
 */
public record NametagIdentity(int entityNumber, UUID uuid) {

    /** The ASCII bytes of {@code "MLSAC"} as the UUID's high word. */
    static final long UUID_HIGH_BITS = new BigInteger(1, "MLSAC".getBytes(StandardCharsets.US_ASCII)).longValueExact();

    /**
     * The identity for an entity number, its UUID derived from the number alone.
     *
     * @param entityNumber the entity number
     * @return the identity
     */
    public static NametagIdentity of(int entityNumber) {
        return new NametagIdentity(entityNumber, new UUID(UUID_HIGH_BITS, entityNumber));
    }
}
