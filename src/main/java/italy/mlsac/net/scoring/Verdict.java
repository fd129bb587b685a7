package italy.mlsac.net.scoring;

/**
 * One model's verdict for one player, before the player's routing has been applied.
 *
 * @param model the model that produced it, as it answered
 * @param probability the cheat probability it returned
 */
public record Verdict(String model, double probability) {}
