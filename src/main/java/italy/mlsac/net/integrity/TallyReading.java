package italy.mlsac.net.integrity;

/**
 * @param count how many of the kind the player has sent inside the window,
 *              this packet included
 * @param strikes whether this packet is the one that crosses the line
 */
public record TallyReading(int count, boolean strikes) {}
