package italy.mlsac.net.nametag;

/**
 * A recorded place of an entity.
 *
 * @param entityNumber the entity the place was recorded for
 * @param x            the entity's x
 * @param y            the entity's y
 * @param z            the entity's z
 */
public record SeedSighting(int entityNumber, double x, double y, double z) {
}
