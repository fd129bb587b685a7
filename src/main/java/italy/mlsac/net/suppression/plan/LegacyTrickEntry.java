package italy.mlsac.net.suppression.plan;

/**
 * One line of the legacy trick data file.
 *
 * @param type           which behavior this line describes
 * @param bladeRequired  whether a weapon in hand is required
 * @param sidewaysPush   sideways push, as read
 * @param upwardPush     upward push, as read
 * @param message        the message for this behavior
 */
public record LegacyTrickEntry(
        TrickType type,
        boolean bladeRequired,
        double sidewaysPush,
        double upwardPush,
        String message
) {
}
