package italy.mlsac.net.features.server.guard;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.guard.CommandRoots;
import italy.mlsac.net.guard.RootOwner;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.FormattedCommandAlias;
import org.bukkit.command.PluginIdentifiableCommand;

/**
 * {@link CommandRoots} over the server's live command map, which is reached reflectively through
 * the server's {@code getCommandMap} method and cached once found.
 */
public final class BukkitCommandRoots implements CommandRoots {

    /** Simple class name fragment of the wrapper the server puts around vanilla commands. */
    private static final String VANILLA_WRAPPER = "VanillaCommandWrapper";

    private final PluginLog log;
    /**
     * Published across threads. It stays null until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    private volatile CommandMap map;

    public BukkitCommandRoots(PluginLog log) {
        this.log = log;
    }

    /** Finds {@code label} in the live map, naming whoever holds it. */
    @Override
    public Optional<RootOwner> resolve(String label) {
        try {
            // A label with no command gives null from getCommand, which Optional.map turns into
            // empty.
            return commandMap().map(commands -> commands.getCommand(label)).map(BukkitCommandRoots::owner);
        } catch (RuntimeException failure) {
            log.debug(LogTopic.PENALTY, () -> "Command map lookup of '" + label + "' failed: " + failure);
            return Optional.empty();
        }
    }

    /** Reaches the live command map by reflection, since the Bukkit API has no accessor for it. */
    private Optional<CommandMap> commandMap() {
        // The field is read once so the check and the return see the same value.
        CommandMap known = map;
        if (known != null) return Optional.of(known);

        Server server = Bukkit.getServer();
        // With no server set, there is nothing to reflect on, and nothing is cached.
        if (server == null) return Optional.empty();
        try {
            // getMethod finds only public methods, inherited ones included. A throw inside
            // getCommandMap arrives as InvocationTargetException.
            Object found = server.getClass().getMethod("getCommandMap").invoke(server);
            if (found instanceof CommandMap commands) {
                map = commands;
                return Optional.of(commands);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException failure) {
            // Nothing is cached on failure, so each later call tries again and warns again.
            log.warn(LogTopic.PENALTY, "Command guard cannot read the server command map: " + failure);
        }
        return Optional.empty();
    }

    /**
     * The order matters: plugin ownership is checked first, and the class-name match is only tried
     * after the alias check.
     */
    private static RootOwner owner(Command command) {
        if (command instanceof PluginIdentifiableCommand pluginCommand) {
            return new RootOwner(command.getName(), pluginCommand.getPlugin().getName());
        }
        // Aliases defined in commands.yml.
        if (command instanceof FormattedCommandAlias) return new RootOwner(command.getName(), "commands.yml");

        // Vanilla commands are recognised by their wrapper class name.
        if (command.getClass().getSimpleName().contains(VANILLA_WRAPPER)) {
            return new RootOwner(command.getName(), "minecraft");
        }
        // Anything else is treated as the server's own.
        return new RootOwner(command.getName(), "server");
    }
}
