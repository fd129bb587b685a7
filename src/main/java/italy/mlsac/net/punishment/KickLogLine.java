package italy.mlsac.net.punishment;

/**
 * Immutable punishment-log record with a pre-rendered local time.
 *
 * @param playerNick   resolved player name
 * @param probability  flag probability
 * @param buffer       flag buffer
 * @param offenceLevel offence-level snapshot after the flag
 * @param localTime    pre-rendered local time stamp
 * @param command      configured punishment command text, or a synthetic marker for a kick that
 *                     ran instead
 */
public record KickLogLine(
        String playerNick, double probability, double buffer, int offenceLevel,
        String localTime, String command) {}
