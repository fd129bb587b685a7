package italy.mlsac.net.menu;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.text.MessageBook;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The suspects entry to the menus: it opens them for a player sender, or tells the sender when
 * the menus are switched off.
 */
public final class SuspectsSubcommand implements Subcommand {

    private final MenuDesk           menus;
    private final MessageBook        messages;

    private final BooleanSupplier    guiSwitchedOn;

    public SuspectsSubcommand(BooleanSupplier guiSwitchedOn, MenuDesk menus, MessageBook messages) {
        this.guiSwitchedOn = guiSwitchedOn;
        this.messages = messages;
        this.menus = menus;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        boolean open = guiSwitchedOn.getAsBoolean();
        // The filter drops the viewer when the menus are off, so a player then gets the refusal. A
        // sender with no UUID gets nothing when the menus are on.
        invoker.actorUuid().filter(viewer -> open).ifPresentOrElse(
                viewer -> menus.openSuspects(viewer, invoker.name()),
                () -> refuseUnless(open, invoker));
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.SUSPECTS;
    }

    // The switch refusal is the only speakable one; console, with the switch on, gets plain silence.
    private void refuseUnless(boolean open, CommandActor invoker) {
        // The only refusal sent is the one for menus being switched off.
        if (!open)
            invoker.send(messages.prefixed("module-disabled"));
    }
}
