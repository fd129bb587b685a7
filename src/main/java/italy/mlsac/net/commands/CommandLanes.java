package italy.mlsac.net.commands;

import italy.mlsac.net.command.CommandActor;

import java.util.List;

/** Command I/O: runs work in the background and sends reply lines to an actor. */
public interface CommandLanes {
    /**
     * The work may run off the caller's thread and must not assume otherwise.
     */
    void inBackground(Runnable work);

    void reply(CommandActor to, List<String> lines);
}
