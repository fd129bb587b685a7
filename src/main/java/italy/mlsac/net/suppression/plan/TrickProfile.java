package italy.mlsac.net.suppression.plan;

/**
 * The shape of one trick: which setting turns it on, how the report names it, which message it
 * explains itself with, and the stock push it is tuned from.
 */
public record TrickProfile(
        String settingId,
        String reportWord,
        String messageKey,
        double stockSideways,
        double stockUpward
) {
}
