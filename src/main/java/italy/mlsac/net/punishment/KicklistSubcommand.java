package italy.mlsac.net.punishment;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;

/**
 * {@code /mlsac kicklist} — pages the newest-first kick history.
 * <p>
 * When the argument is not a valid page number we simply show page one rather than an error:
 * a staffer who fat-fingers the page should still see something useful.
 */
public final class KicklistSubcommand implements Subcommand {

    /** Entries per page. */
    static final int ENTRIES_PER_SCREEN = 10;

    /** A colour-coded separator rule of sixteen spaced hyphens. */
    static final String SEPARATOR = "&8" + "- ".repeat(16).trim();

    private final KickHistory history;
    private final MessageBook messages;

    /**
     * @param history  the kick history
     * @param messages the message book (also colourizes the rule)
     */
    public KicklistSubcommand(final KickHistory history, final MessageBook messages) {
        this.history = history;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.KICKLIST;
    }

    @Override
    public void execute(final CommandActor actor, final List<String> args) {
        final List<KickLogLine> records = history.newestFirst();
        if (records.isEmpty()) {
            actor.send(messages.prefixed("kicklist-empty"));
            return;
        }

        // This is ceiling division: 25 records give (25 + 9) / 10 = 3 pages. The empty check above
        // keeps maxPage at least 1.
        final int maxPage = (records.size() + ENTRIES_PER_SCREEN - 1) / ENTRIES_PER_SCREEN;
        // An out-of-range page is clamped rather than rejected. Zero or a negative number shows
        // page one, and 99 with three pages shows page three.
        final int page = Math.max(1, Math.min(maxPage, requestedPage(args)));

        actor.send(messages.prefixed("kicklist-header",
                TemplateValues.of("{PAGE}", page).and("{MAX_PAGE}", maxPage)));
        actor.send(messages.colorize(SEPARATOR));

        final int first = (page - 1) * ENTRIES_PER_SCREEN;
        // The end is capped at the record count, so the last page can hold fewer than ten. Page 3
        // of 25 records shows indices 20 to 24.
        final int last = Math.min(records.size(), first + ENTRIES_PER_SCREEN);
        for (int i = first; i < last; i++) {
            // Numbers count across the whole history, not per page, so page two starts at 11.
            actor.send(messages.colorize(line(i + 1, records.get(i))));
        }

        actor.send(messages.colorize(SEPARATOR));
        // The next-page footer appears only when a later page exists.
        if (page < maxPage) {
            actor.send(messages.prefixed("kicklist-footer",
                    TemplateValues.of("{NEXT_PAGE}", page + 1)));
        }
    }

    /** The requested page, defaulting to one for a missing or malformed argument. */
    private static int requestedPage(final List<String> args) {
        if (args.isEmpty()) {
            return 1;
        }
        try {
            // A number outside the int range also throws NumberFormatException, so it shows page
            // one as well.
            return Integer.parseInt(args.get(0));
        } catch (final NumberFormatException ignored) {
            // A non-numeric argument is not an error here — see the class javadoc.
            return 1;
        }
    }

    /** One numbered, colour-coded history line. */
    private static String line(final int number, final KickLogLine record) {
        return "&e" + number + ". &f" + record.playerNick()
                + " &7[&c" + record.localTime() + "&7] &8- "
                + "&bProb: &f" + DisplayNumbers.twoDecimals(record.probability())
                + " &8| &bBuf: &f" + DisplayNumbers.oneDecimal(record.buffer())
                + " &8| &bVL: &f" + record.offenceLevel();
    }
}
