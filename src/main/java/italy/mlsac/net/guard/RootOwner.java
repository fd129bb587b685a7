package italy.mlsac.net.guard;

import java.util.Locale;

/**
 * Which plugin, or the server itself, a root belongs to.
 *
 * @param command the root, lower-cased, namespace and all
 * @param owner the plugin that registered it, or {@link #MINECRAFT} or {@link #SERVER}
 */
public record RootOwner(String command, String owner) {

    public static final String MINECRAFT = "minecraft";

    /** The owner assumed when none is given. */
    public static final String SERVER = "server";

    public static final String COMMANDS_FILE = "commands.yml";

    public RootOwner {
        // Only the command is lower-cased here; the owner keeps its case for display, and ownerKey
        // lowers it for matching.
        command = command == null ? "" : command.toLowerCase(Locale.ROOT);
        // A null owner is taken to be the server.
        owner = owner == null ? SERVER : owner;
    }

    /** The owner, lower-cased, for matching against the catalog. */
    public String ownerKey() {
        return owner.toLowerCase(Locale.ROOT);
    }
}
