/*
 * Answers the prob subcommand with a single deprecation message and does nothing else.
 */
package italy.mlsac.net.profile;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.text.MessageBook;

import java.util.List;

/**
 * {@code /mlsac prob} — kept only to send a deprecation notice.
 */
public final class ProbSubcommand implements Subcommand {

    private final MessageBook messages;

    public ProbSubcommand(final MessageBook messages) {
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.PROB;
    }

    @Override
    public void execute(final CommandActor actor, final List<String> args) {
        // Arguments are never read, so any input, including none or extra words, gets the same
        // prefixed prob-deprecated notice and nothing else runs.
        actor.send(messages.prefixed("prob-deprecated"));
    }
}
