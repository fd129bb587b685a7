/*
 * Parses a backend sequence error and applies the window length it asks for through the shared
 * LegacyWindowLength, logging any request it rejects. The length is the text after the first
 * colon, and it is applied only when it parses as an integer, lies within MIN_LENGTH..MAX_LENGTH
 * inclusive and differs from the current length.
 */
package italy.mlsac.net.scoring;

import italy.mlsac.net.logbook.Logbook;

/**
 * Obeys "INVALID_SEQUENCE:n" errors: the backend names the window length it
 * wants. Accepts 5..200, and only changes it if it differs from the current
 * one.
 */
public final class LegacySequenceReply {
    static final int MIN_LENGTH = 5;
    static final int MAX_LENGTH = 200;

    private final LegacyWindowLength windowLength;
    private final Logbook log;

    public LegacySequenceReply(LegacyWindowLength windowLength, Logbook log) {
        this.windowLength = windowLength;
        this.log = log;
    }

    public void handle(String error) {
        // Only parts[1] is read, so "INVALID_SEQUENCE:40:x" asks for 40.
        String[] parts = error.split(":");
        // With no colon, no length is named, so nothing changes and nothing is logged.
        if (parts.length < 2) {
            return;
        }
        int requested;
        try {
            requested = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException unparsable) {
            log.warn("[Detection] Window length in backend error is not a number: " + error);
            return;
        }
        if (requested < MIN_LENGTH || requested > MAX_LENGTH) {
            log.warn("[Detection] Backend asked for window length " + requested + ", kept the old one (" + MIN_LENGTH + ".." + MAX_LENGTH + " allowed)");
            return;
        }
        // An equal length is skipped, so it is neither re-applied nor logged.
        if (requested == windowLength.current()) {
            return;
        }
        windowLength.change(requested);
        log.info("[Detection] Legacy window length changed to " + requested + " by the backend");
    }
}
