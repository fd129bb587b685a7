package italy.mlsac.net.response;

import java.util.Locale;

/**
 * One troll-trick stanza: the bar that arms it, what it does, and the
 * message delivered to staff when it lands.
 *
 * @param type         the action: {@code shuffle_inventory},
 *                     {@code drop_weapon} or {@code launch}
 * @param buffer       the bar the buffer must reach to arm the stanza
 * @param enabled      a disabled stanza never runs
 * @param restSeconds  the minimum seconds between two firings of this
 *                     trick on one player
 * @param bladeRequired whether a held item is flung only when it is a blade
 * @param sidewaysPush the horizontal kick
 * @param upwardPush   the lift
 * @param message      the staff message, colour-coded and substituted
 */
public record TrollTrick(
        String type,
        double buffer,
        boolean enabled,
        int restSeconds,
        boolean bladeRequired,
        double sidewaysPush,
        double upwardPush,
        String message) {

    public TrollTrick {
        // Example: " Launch " becomes "launch". A null type becomes empty, which makes the stanza
        // unusable.
        type = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        // A null message becomes empty, which the caller treats as no announcement.
        message = message == null ? "" : message;
    }

    /** The latch that tracks this stanza's crossings. */
    public String latchName() {
        // Example: "troll-launch-20.0". Two stanzas with the same type and bar share one latch.
        return "troll-" + type + "-" + buffer;
    }

    /** Would this stanza ever do anything? */
    public boolean usable() {
        // restSeconds and the pushes are not checked. A rest of zero or less lets the trick fire
        // on every crossing.
        return enabled && !type.isEmpty() && buffer > 0.0;
    }
}
