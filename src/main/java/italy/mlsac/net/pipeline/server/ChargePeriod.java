package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/**
 * The number of ticks a player must wait between two charged strikes with their held
 * item, where the server reports it.
 */
@FunctionalInterface
public interface ChargePeriod {

    /**
     * The period, or null when the server cannot say.
     */
    Float ticks(Player player);

    default Float ticks(ServerPlayerSlot slot) {
        return ticks(slot.player());
    }

    static ChargePeriod forRunningServer() {
        // Only where Player declares getCooldownPeriod; on any other server every answer is null,
        // never zero.
        return MethodPresence.declares(Player.class, "getCooldownPeriod") ? new PaperChargePeriod() : UNKNOWN;
    }

    /** A server that reports nothing. */
    ChargePeriod UNKNOWN = player -> null;
}
