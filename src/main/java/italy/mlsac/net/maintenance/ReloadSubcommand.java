/*
 * Handles the reload subcommand. It asks ReloadDesk to schedule a full reload, then reloads the
 * animations and reports their count. It finishes by confirming the config reload. A failed
 * animation reload is logged and reported to the sender, but the command still runs to its last
 * message.
 */
package italy.mlsac.net.maintenance;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;

/** /mlsac reload: reload config and animations. */
public final class ReloadSubcommand implements Subcommand {

    private final ReloadDesk desk;
    private final MessageBook messages;
    private final Logbook log;

    public ReloadSubcommand(ReloadDesk desk, MessageBook messages, Logbook log) {
        this.desk = desk;
        this.messages = messages;
        this.log = log;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.RELOAD;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        desk.scheduleFullReload();
        try {
            // reloadAnimations runs inside the try, so an exception it throws lands in the catch
            // instead of aborting the command.
            invoker.send(messages.prefixed("animations-reloaded",
                    TemplateValues.of("{COUNT}", desk.reloadAnimations())));
        } catch (RuntimeException failure) {
            // A failing animation reload must not stop the rest of the command.
            log.severe("[Animation] Reloading ban animations failed", failure);
            invoker.send(messages.prefixed("animations-reload-failed"));
        }
        // This line is reached after both the success message and the failure message, because the
        // catch handles every RuntimeException from the animation step.
        invoker.send(messages.prefixed("config-reloaded"));
    }
}
